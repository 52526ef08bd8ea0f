/*
 * Declares operations on UserPoints. Reads go by uid or id, while deletion goes only by uid.
 */
package com.garrilio.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garrilio.api.model.UserPoints;

public interface UserPointsService extends IService<UserPoints> {
    
    UserPoints getByUid(String uid);
    
    /**
     * Overloads IService.getById(Serializable) for Integer arguments.
     */
    UserPoints getById(Integer id);
    
    boolean saveUserPoints(UserPoints userPoints);
    
    boolean updateUserPoints(UserPoints userPoints);
    
    boolean deleteByUid(String uid);
}
