/*
 * Wraps the user points mapper as a Spring service that looks points up by uid or id and inserts,
 * updates or deletes them, returning true only when the mapper reports at least one affected row.
 */
package com.garrilio.api.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garrilio.api.mapper.UserPointsMapper;
import com.garrilio.api.model.UserPoints;
import com.garrilio.api.service.UserPointsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserPointsServiceImpl extends ServiceImpl<UserPointsMapper, UserPoints> implements UserPointsService {
    @Autowired
    private UserPointsMapper userPointsMapper;

    @Override
    public UserPoints getByUid(String uid) {
        // The mapper's result is returned unchanged, with no null check or default.
        return userPointsMapper.selectByUid(uid);
    }

    @Override
    public UserPoints getById(Integer id) {
        return userPointsMapper.selectById(id);
    }

    @Override
    public boolean saveUserPoints(UserPoints userPoints) {
        return userPointsMapper.insertUserPoints(userPoints) > 0;
    }

    @Override
    public boolean updateUserPoints(UserPoints userPoints) {
        return userPointsMapper.updateUserPoints(userPoints) > 0;
    }

    @Override
    public boolean deleteByUid(String uid) {
        // Deletion is keyed by uid rather than id, so true means at least one row matched that
        // uid.
        return userPointsMapper.deleteByUid(uid) > 0;
    }
}
