package com.garrilio.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.model.CommunityInteraction;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 社区互动Mapper接口
 */
@Mapper
public interface CommunityInteractionMapper extends BaseMapper<CommunityInteraction> {

    /**
     * 根据用户UID查询互动
     * @param uid 用户UID
     * @return 互动列表
     */
    @Select("SELECT * FROM v2_community_interactions WHERE uid = #{uid} ORDER BY create_time DESC")
    @DataSource(name = "shop_msh")
    List<CommunityInteraction> selectByUid(@Param("uid") String uid);

    /**
     * 根据帖子ID和互动类型查询互动列表
     * @param postId 帖子ID
     * @param interactionType 互动类型
     * @return 互动列表
     */
    @Select("SELECT * FROM v2_community_interactions WHERE post_id = #{postId} AND interaction_type = #{interactionType} ORDER BY create_time DESC")
    @DataSource(name = "shop_msh")
    List<CommunityInteraction> selectByPostIdAndType(@Param("postId") Integer postId, @Param("interactionType") Integer interactionType);

    /**
     * 根据用户UID、帖子ID和互动类型查询互动
     * @param uid 用户UID
     * @param postId 帖子ID
     * @param interactionType 互动类型
     * @return 互动信息
     */
    @Select("SELECT * FROM v2_community_interactions WHERE uid = #{uid} AND post_id = #{postId} AND interaction_type = #{interactionType}")
    @DataSource(name = "shop_msh")
    CommunityInteraction selectByUidAndPostIdAndType(@Param("uid") String uid, @Param("postId") Integer postId, @Param("interactionType") Integer interactionType);

    /**
     * 根据ID查询互动
     * @param id 互动ID
     * @return 互动信息
     */
    @Select("SELECT * FROM v2_community_interactions WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    CommunityInteraction selectById(@Param("id") Integer id);

    /**
     * 插入互动
     * @param interaction 互动信息
     * @return 影响行数
     */
    @Insert("INSERT INTO v2_community_interactions(uid, post_id, interaction_type, create_time, update_time) " +
            "VALUES(#{uid}, #{postId}, #{interactionType}, #{createTime}, #{updateTime})")
    @DataSource(name = "shop_msh")
    int insertInteraction(CommunityInteraction interaction);

    /**
     * 更新互动
     * @param interaction 互动信息
     * @return 影响行数
     */
    @Update("UPDATE v2_community_interactions SET uid = #{uid}, post_id = #{postId}, interaction_type = #{interactionType}, update_time = #{updateTime} WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    int updateInteraction(CommunityInteraction interaction);

    /**
     * 根据ID删除互动
     * @param id 互动ID
     * @return 影响行数
     */
    @Delete("DELETE FROM v2_community_interactions WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    int deleteById(@Param("id") Integer id);

    /**
     * 根据用户UID、帖子ID和互动类型删除互动
     * @param uid 用户UID
     * @param postId 帖子ID
     * @param interactionType 互动类型
     * @return 影响行数
     */
    @Delete("DELETE FROM v2_community_interactions WHERE uid = #{uid} AND post_id = #{postId} AND interaction_type = #{interactionType}")
    @DataSource(name = "shop_msh")
    int deleteByUidAndPostIdAndType(@Param("uid") String uid, @Param("postId") Integer postId, @Param("interactionType") Integer interactionType);
}
