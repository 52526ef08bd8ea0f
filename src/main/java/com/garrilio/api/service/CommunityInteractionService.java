/*
 * Declares operations on CommunityInteraction records, keyed by user, post and an Integer type. A
 * single record can be found or deleted by that triple or by id, and records can be listed per
 * user or per post and type.
 */
package com.garrilio.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garrilio.api.model.CommunityInteraction;

import java.util.List;

public interface CommunityInteractionService extends IService<CommunityInteraction> {
    
    List<CommunityInteraction> listByUid(String uid);
    
    List<CommunityInteraction> listByPostIdAndType(Integer postId, Integer type);
    
    CommunityInteraction getByUidAndPostIdAndType(String uid, Integer postId, Integer type);
    
    /**
     * Overloads IService.getById(Serializable). An Integer argument resolves here.
     */
    CommunityInteraction getById(Integer id);
    
    boolean saveInteraction(CommunityInteraction interaction);
    
    boolean updateInteraction(CommunityInteraction interaction);
    
    boolean deleteById(Integer id);
    
    boolean deleteByUidAndPostIdAndType(String uid, Integer postId, Integer type);
}
