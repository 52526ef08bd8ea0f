package com.garrilio.api.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garrilio.api.mapper.CommunityCommentMapper;
import com.garrilio.api.model.CommunityComment;
import com.garrilio.api.service.CommunityCommentService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 社区评论服务实现类
 * 实现社区评论管理功能
 */
@Service
public class CommunityCommentServiceImpl extends ServiceImpl<CommunityCommentMapper, CommunityComment> implements CommunityCommentService {

    @Autowired
    private CommunityCommentMapper communityCommentMapper;

    /**
     * 根据评论ID获取评论信息
     *
     * @param id 评论ID
     * @return 评论信息
     */
    @Override
    public CommunityComment getById(Integer id) {
        return communityCommentMapper.selectById(id);
    }

    /**
     * 根据帖子ID获取评论列表
     *
     * @param postId 帖子ID
     * @return 评论列表
     */
    @Override
    public List<CommunityComment> listByPostId(Integer postId) {
        return communityCommentMapper.selectByPostId(postId);
    }

    /**
     * 根据父评论ID获取回复列表
     *
     * @param postId 帖子ID
     * @param parentId 父评论ID
     * @return 回复列表
     */
    @Override
    public List<CommunityComment> listRepliesByPostIdAndParentId(Integer postId, Integer parentId) {
        return communityCommentMapper.selectRepliesByPostIdAndParentId(postId, parentId);
    }

    /**
     * 根据用户ID获取评论列表
     *
     * @param uid 用户ID
     * @return 评论列表
     */
    @Override
    public List<CommunityComment> listByUid(String uid) {
        return communityCommentMapper.selectByUid(uid);
    }

    /**
     * 保存评论
     *
     * @param comment 评论信息
     * @return 是否成功
     */
    @Override
    public boolean saveComment(CommunityComment comment) {
        return communityCommentMapper.insertComment(comment) > 0;
    }

    /**
     * 更新评论
     *
     * @param comment 评论信息
     * @return 是否成功
     */
    @Override
    public boolean updateComment(CommunityComment comment) {
        return communityCommentMapper.updateComment(comment) > 0;
    }

    /**
     * 根据评论ID删除评论
     *
     * @param id 评论ID
     * @return 是否成功
     */
    @Override
    public boolean deleteById(Integer id) {
        return communityCommentMapper.deleteById(id) > 0;
    }

    /**
     * 根据帖子ID删除该帖子下的所有评论
     *
     * @param postId 帖子ID
     * @return 是否成功
     */
    @Override
    public boolean deleteByPostId(Integer postId) {
        return communityCommentMapper.deleteByPostId(postId) > 0;
    }

}
