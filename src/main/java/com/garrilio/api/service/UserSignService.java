/*
 * Declares operations on UserSign. Records are found by an Integer uid, by uid plus a day string,
 * by id or by task id. Saving, updating the AI recognition status and deleting by id are declared
 * too.
 */
package com.garrilio.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garrilio.api.model.UserSign;

import java.util.List;

public interface UserSignService extends IService<UserSign> {
    
    List<UserSign> listByUid(Integer uid);
    
    UserSign getByUidAndDate(Integer uid, String createDay);
    
    /**
     * Overloads IService.getById(Serializable) for Integer arguments.
     */
    UserSign getById(Integer id);

    UserSign getByTaskId(String taskId);
    
    boolean saveRecord(UserSign record);
    
    boolean updateAiRecognitionStatus(Integer id, String status);
    
    boolean deleteById(Integer id);
}
