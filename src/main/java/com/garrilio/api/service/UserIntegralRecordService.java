/*
 * Declares listing, lookup, save, update and delete operations for UserIntegralRecord. Records are
 * found by a String uid or an Integer id.
 */
package com.garrilio.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garrilio.api.model.UserIntegralRecord;

import java.util.List;

public interface UserIntegralRecordService extends IService<UserIntegralRecord> {
    
    List<UserIntegralRecord> listByUid(String uid);
    
    /**
     * Overloads IService.getById(Serializable) for Integer arguments.
     */
    UserIntegralRecord getById(Integer id);
    
    boolean saveRecord(UserIntegralRecord record);
    
    boolean updateRecord(UserIntegralRecord record);
    
    boolean deleteById(Integer id);
}
