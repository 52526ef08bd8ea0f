/*
 * Reads a user's uid and avatar from eb_user by uid, with the query tagged with the shop_msh data
 * source name.
 */
package com.garrilio.api.mapper;

import com.garrilio.api.config.DataSource;
import com.garrilio.api.model.User;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 用户Mapper接口
 */
@Mapper
public interface UserMapper {

    @Select("SELECT uid, avatar FROM eb_user WHERE uid = #{uid}")
    @DataSource(name = "shop_msh")
    User selectByUid(@Param("uid") String uid);
}
