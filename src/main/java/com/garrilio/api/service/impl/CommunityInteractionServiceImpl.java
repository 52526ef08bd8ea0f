package com.garrilio.api.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garrilio.api.mapper.CommunityInteractionMapper;
import com.garrilio.api.model.CommunityInteraction;
import com.garrilio.api.service.CommunityInteractionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 社区互动服务实现类
 * 实现社区互动管理功能
 */
@Service
public class CommunityInteractionServiceImpl extends ServiceImpl<CommunityInteractionMapper, CommunityInteraction> implements CommunityInteractionService {

    @Autowired
    private CommunityInteractionMapper communityInteractionMapper;

    /**
     * 根据用户ID获取互动列表
     *
     * @param uid 用户ID
     * @return 互动列表
     */
    @Override
    public List<CommunityInteraction> listByUid(String uid) {
        return communityInteractionMapper.selectByUid(uid);
    }

    /**
     * 根据帖子ID和互动类型获取互动列表
     *
     * @param postId 帖子ID
     * @param interactionType 互动类型
     * @return 互动列表
     */
    @Override
    public List<CommunityInteraction> listByPostIdAndType(Integer postId, Integer interactionType) {
        return communityInteractionMapper.selectByPostIdAndType(postId, interactionType);
    }

    /**
     * 根据用户ID、帖子ID和互动类型获取互动信息
     *
     * @param uid 用户ID
     * @param postId 帖子ID
     * @param interactionType 互动类型
     * @return 互动信息
     */
    @Override
    public CommunityInteraction getByUidAndPostIdAndType(String uid, Integer postId, Integer interactionType) {
        return communityInteractionMapper.selectByUidAndPostIdAndType(uid, postId, interactionType);
    }

    /**
     * 根据互动ID获取互动信息
     *
     * @param id 互动ID
     * @return 互动信息
     */
    @Override
    public CommunityInteraction getById(Integer id) {
        return communityInteractionMapper.selectById(id);
    }

    /**
     * 保存互动信息
     *
     * @param interaction 互动信息
     * @return 是否成功
     */
    @Override
    public boolean saveInteraction(CommunityInteraction interaction) {
        return communityInteractionMapper.insertInteraction(interaction) > 0;
    }

    /**
     * 更新互动信息
     *
     * @param interaction 互动信息
     * @return 是否成功
     */
    @Override
    public boolean updateInteraction(CommunityInteraction interaction) {
        return communityInteractionMapper.updateInteraction(interaction) > 0;
    }

    /**
     * 根据互动ID删除互动信息
     *
     * @param id 互动ID
     * @return 是否成功
     */
    @Override
    public boolean deleteById(Integer id) {
        return communityInteractionMapper.deleteById(id) > 0;
    }

    /**
     * 根据用户ID、帖子ID和互动类型删除互动信息
     *
     * @param uid 用户ID
     * @param postId 帖子ID
     * @param interactionType 互动类型
     * @return 是否成功
     */
    @Override
    public boolean deleteByUidAndPostIdAndType(String uid, Integer postId, Integer interactionType) {
        return communityInteractionMapper.deleteByUidAndPostIdAndType(uid, postId, interactionType) > 0;
    }

}
