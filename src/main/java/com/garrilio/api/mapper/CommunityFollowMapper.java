package com.garrilio.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.model.CommunityFollow;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 社区关注Mapper接口
 */
@Mapper
public interface CommunityFollowMapper extends BaseMapper<CommunityFollow> {

    /**
     * 根据关注者UID查询关注列表
     * @param followerUid 关注者UID
     * @return 关注列表
     */
    @Select("SELECT * FROM v2_community_follows WHERE follower_uid = #{followerUid} ORDER BY create_time DESC")
    @DataSource(name = "shop_msh")
    List<CommunityFollow> selectByFollowerUid(@Param("followerUid") String followerUid);

    /**
     * 根据被关注者UID查询粉丝列表
     * @param followedUid 被关注者UID
     * @return 粉丝列表
     */
    @Select("SELECT * FROM v2_community_follows WHERE followed_uid = #{followedUid} ORDER BY create_time DESC")
    @DataSource(name = "shop_msh")
    List<CommunityFollow> selectByFollowedUid(@Param("followedUid") String followedUid);

    /**
     * 根据关注者UID和被关注者UID查询关注关系
     * @param followerUid 关注者UID
     * @param followedUid 被关注者UID
     * @return 关注关系
     */
    @Select("SELECT * FROM v2_community_follows WHERE follower_uid = #{followerUid} AND followed_uid = #{followedUid}")
    @DataSource(name = "shop_msh")
    CommunityFollow selectByFollowerAndFollowedUid(@Param("followerUid") String followerUid, @Param("followedUid") String followedUid);

    /**
     * 根据ID查询关注关系
     * @param id 关注关系ID
     * @return 关注关系
     */
    @Select("SELECT * FROM v2_community_follows WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    CommunityFollow selectById(@Param("id") Integer id);

    /**
     * 插入关注关系
     * @param follow 关注关系
     * @return 影响行数
     */
    @Insert("INSERT INTO v2_community_follows(follower_uid, followed_uid, create_time, update_time) " +
            "VALUES(#{followerUid}, #{followedUid}, #{createTime}, #{updateTime})")
    @DataSource(name = "shop_msh")
    int insertFollow(CommunityFollow follow);

    /**
     * 根据关注者UID和被关注者UID删除关注关系
     * @param followerUid 关注者UID
     * @param followedUid 被关注者UID
     * @return 影响行数
     */
    @Delete("DELETE FROM v2_community_follows WHERE follower_uid = #{followerUid} AND followed_uid = #{followedUid}")
    @DataSource(name = "shop_msh")
    int deleteByFollowerAndFollowedUid(@Param("followerUid") String followerUid, @Param("followedUid") String followedUid);

    /**
     * 根据ID删除关注关系
     * @param id 关注关系ID
     * @return 影响行数
     */
    @Delete("DELETE FROM v2_community_follows WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    int deleteById(@Param("id") Integer id);
}
