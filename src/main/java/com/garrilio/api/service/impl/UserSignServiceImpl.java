/*
 * Serves user sign records through the injected mapper: listing by user, finding one by user and
 * day, by id or by task id, inserting, deleting, and changing only a record's AI recognition
 * status. Write methods map the mapper's affected-row count to a boolean that is true when it is
 * above zero.
 */
package com.garrilio.api.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garrilio.api.mapper.UserSignMapper;
import com.garrilio.api.model.UserSign;
import com.garrilio.api.service.UserSignService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户签到服务实现
 */
@Service
public class UserSignServiceImpl extends ServiceImpl<UserSignMapper, UserSign> implements UserSignService {
    @Autowired
    private UserSignMapper userSignMapper;

    @Override
    public List<UserSign> listByUid(Integer uid) {
        return userSignMapper.selectByUid(uid);
    }

    @Override
    public UserSign getByUidAndDate(Integer uid, String createDay) {
        // createDay goes to the mapper as given, without parsing or validation.
        return userSignMapper.selectByUidAndDate(uid, createDay);
    }

    @Override
    public UserSign getById(Integer id) {
        return userSignMapper.selectById(id);
    }

    @Override
    public UserSign getByTaskId(String taskId) {
        return userSignMapper.selectByTaskId(taskId);
    }

    @Override
    public boolean saveRecord(UserSign record) {
        return userSignMapper.insertRecord(record) > 0;
    }

    @Override
    public boolean updateAiRecognitionStatus(Integer id, String status) {
        // False when no row with this id was updated.
        return userSignMapper.updateAiRecognitionStatus(id, status) > 0;
    }

    @Override
    public boolean deleteById(Integer id) {
        return userSignMapper.deleteById(id) > 0;
    }
}
