/*
 * Declares comment operations on CommunityComment over the generic IService methods. Comments can
 * be listed by author, by post, or as replies under a parent within a post, and can be deleted
 * singly or for a whole post.
 */
package com.garrilio.api.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garrilio.api.model.CommunityComment;

import java.util.List;

public interface CommunityCommentService extends IService<CommunityComment> {
    
    List<CommunityComment> listByUid(String uid);
    
    List<CommunityComment> listByPostId(Integer postId);
    
    List<CommunityComment> listRepliesByPostIdAndParentId(Integer postId, Integer parentId);
    
    /**
     * Overloads IService.getById(Serializable). An Integer argument selects this method.
     */
    CommunityComment getById(Integer id);
    
    boolean saveComment(CommunityComment comment);
    
    boolean updateComment(CommunityComment comment);
    
    boolean deleteById(Integer id);
    
    boolean deleteByPostId(Integer postId);
}
