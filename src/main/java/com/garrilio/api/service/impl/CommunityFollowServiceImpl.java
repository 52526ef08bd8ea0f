package com.garrilio.api.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garrilio.api.mapper.CommunityFollowMapper;
import com.garrilio.api.model.CommunityFollow;
import com.garrilio.api.service.CommunityFollowService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 社区关注服务实现类
 * 实现用户关注关系管理功能
 */
@Service
public class CommunityFollowServiceImpl extends ServiceImpl<CommunityFollowMapper, CommunityFollow> implements CommunityFollowService {

    @Autowired
    private CommunityFollowMapper communityFollowMapper;

    /**
     * 根据关注ID获取关注信息
     *
     * @param id 关注ID
     * @return 关注信息
     */
    @Override
    public CommunityFollow getById(Integer id) {
        return communityFollowMapper.selectById(id);
    }

    /**
     * 根据关注者ID获取关注列表
     *
     * @param followerUid 关注者ID
     * @return 关注列表
     */
    @Override
    public List<CommunityFollow> listByFollowerUid(String followerUid) {
        return communityFollowMapper.selectByFollowerUid(followerUid);
    }

    /**
     * 根据被关注者ID获取粉丝列表
     *
     * @param followedUid 被关注者ID
     * @return 粉丝列表
     */
    @Override
    public List<CommunityFollow> listByFollowedUid(String followedUid) {
        return communityFollowMapper.selectByFollowedUid(followedUid);
    }

    /**
     * 根据关注者ID和被关注者ID获取关注信息
     *
     * @param followerUid 关注者ID
     * @param followedUid 被关注者ID
     * @return 关注信息
     */
    @Override
    public CommunityFollow getByFollowerAndFollowedUid(String followerUid, String followedUid) {
        return communityFollowMapper.selectByFollowerAndFollowedUid(followerUid, followedUid);
    }

    /**
     * 保存关注信息
     *
     * @param follow 关注信息
     * @return 是否成功
     */
    @Override
    public boolean saveFollow(CommunityFollow follow) {
        return communityFollowMapper.insertFollow(follow) > 0;
    }

    /**
     * 根据关注者ID和被关注者ID删除关注信息
     *
     * @param followerUid 关注者ID
     * @param followedUid 被关注者ID
     * @return 是否成功
     */
    @Override
    public boolean deleteByFollowerAndFollowedUid(String followerUid, String followedUid) {
        return communityFollowMapper.deleteByFollowerAndFollowedUid(followerUid, followedUid) > 0;
    }

    /**
     * 根据关注ID删除关注信息
     *
     * @param id 关注ID
     * @return 是否成功
     */
    @Override
    public boolean deleteById(Integer id) {
        return communityFollowMapper.deleteById(id) > 0;
    }

}
