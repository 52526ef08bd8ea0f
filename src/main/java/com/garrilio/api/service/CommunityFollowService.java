/*
 * Declares follow-relation operations for CommunityFollow. Relations can be listed from either
 * side, and looked up or removed either by the follower and followed pair or by id.
 */
package com.garrilio.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garrilio.api.model.CommunityFollow;

import java.util.List;

public interface CommunityFollowService extends IService<CommunityFollow> {
    
    List<CommunityFollow> listByFollowerUid(String followerUid);
    
    List<CommunityFollow> listByFollowedUid(String followedUid);
    
    CommunityFollow getByFollowerAndFollowedUid(String followerUid, String followedUid);
    
    /**
     * Overloads IService.getById(Serializable). An Integer argument picks this one.
     */
    CommunityFollow getById(Integer id);
    
    boolean saveFollow(CommunityFollow follow);
    
    boolean deleteByFollowerAndFollowedUid(String followerUid, String followedUid);
    
    boolean deleteById(Integer id);
}
