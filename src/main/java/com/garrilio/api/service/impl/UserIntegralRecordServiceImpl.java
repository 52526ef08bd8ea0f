/*
 * Exposes create, read, update and delete operations on user integral records as a Spring service.
 * Each method forwards one call to the injected mapper and, for writes, turns the affected-row
 * count into a boolean.
 */
package com.garrilio.api.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garrilio.api.mapper.UserIntegralRecordMapper;
import com.garrilio.api.model.UserIntegralRecord;
import com.garrilio.api.service.UserIntegralRecordService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserIntegralRecordServiceImpl extends ServiceImpl<UserIntegralRecordMapper, UserIntegralRecord> implements UserIntegralRecordService {
    /**
     * Injected by Spring; every method below calls through this field rather than the inherited
     * helpers.
     */
    @Autowired
    private UserIntegralRecordMapper userIntegralRecordMapper;

    @Override
    public List<UserIntegralRecord> listByUid(String uid) {
        return userIntegralRecordMapper.selectByUid(uid);
    }

    @Override
    public UserIntegralRecord getById(Integer id) {
        return userIntegralRecordMapper.selectById(id);
    }

    @Override
    public boolean saveRecord(UserIntegralRecord record) {
        // A count of zero, as when no row was inserted, yields false; one or more yields true.
        return userIntegralRecordMapper.insertRecord(record) > 0;
    }

    @Override
    public boolean updateRecord(UserIntegralRecord record) {
        return userIntegralRecordMapper.updateRecord(record) > 0;
    }

    @Override
    public boolean deleteById(Integer id) {
        return userIntegralRecordMapper.deleteById(id) > 0;
    }
}
