package com.garrilio.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.model.CommunityComment;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 社区评论Mapper接口
 */
@Mapper
public interface CommunityCommentMapper extends BaseMapper<CommunityComment> {

    /**
     * 根据用户UID查询评论
     * @param uid 用户UID
     * @return 评论列表
     */
    @Select("SELECT * FROM v2_community_comments WHERE uid = #{uid} AND status != 2 ORDER BY create_time DESC")
    @DataSource(name = "shop_msh")
    List<CommunityComment> selectByUid(@Param("uid") String uid);

    /**
     * 根据帖子ID查询评论
     * @param postId 帖子ID
     * @return 评论列表
     */
    @Select("SELECT * FROM v2_community_comments WHERE post_id = #{postId} AND status != 2 AND parent_id = 0 ORDER BY create_time ASC")
    @DataSource(name = "shop_msh")
    List<CommunityComment> selectByPostId(@Param("postId") Integer postId);

    /**
     * 根据帖子ID和父评论ID查询回复
     * @param postId 帖子ID
     * @param parentId 父评论ID
     * @return 回复列表
     */
    @Select("SELECT * FROM v2_community_comments WHERE post_id = #{postId} AND parent_id = #{parentId} AND status != 2 ORDER BY create_time ASC")
    @DataSource(name = "shop_msh")
    List<CommunityComment> selectRepliesByPostIdAndParentId(@Param("postId") Integer postId, @Param("parentId") Integer parentId);

    /**
     * 根据ID查询评论
     * @param id 评论ID
     * @return 评论信息
     */
    @Select("SELECT * FROM v2_community_comments WHERE id = #{id} AND status != 2")
    @DataSource(name = "shop_msh")
    CommunityComment selectById(@Param("id") Integer id);

    /**
     * 插入评论
     * @param comment 评论信息
     * @return 影响行数
     */
    @Insert("INSERT INTO v2_community_comments(uid, post_id, parent_id, content, like_count, status, create_time, update_time) " +
            "VALUES(#{uid}, #{postId}, #{parentId}, #{content}, #{likeCount}, #{status}, #{createTime}, #{updateTime})")
    @DataSource(name = "shop_msh")
    int insertComment(CommunityComment comment);

    /**
     * 更新评论
     * @param comment 评论信息
     * @return 影响行数
     */
    @Update("UPDATE v2_community_comments SET content = #{content}, like_count = #{likeCount}, status = #{status}, update_time = #{updateTime} WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    int updateComment(CommunityComment comment);

    /**
     * 删除评论（软删除）
     * @param id 评论ID
     * @return 影响行数
     */
    @Update("UPDATE v2_community_comments SET status = 2, update_time = NOW() WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    int deleteById(@Param("id") Integer id);
    
    /**
     * 根据帖子ID删除评论（软删除）
     * @param postId 帖子ID
     * @return 影响行数
     */
    @Update("UPDATE v2_community_comments SET status = 2, update_time = NOW() WHERE post_id = #{postId}")
    @DataSource(name = "shop_msh")
    int deleteByPostId(@Param("postId") Integer postId);
}
