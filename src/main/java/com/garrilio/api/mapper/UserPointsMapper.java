/*
 * Reads and writes rows of v2_user_points, with every method tagged with the shop_msh DataSource.
 * Lookups go by uid or id. Updates target a row by id, but deletion goes by uid, so it removes
 * every row for that user.
 */
package com.garrilio.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.model.UserPoints;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface UserPointsMapper extends BaseMapper<UserPoints> {

    /**
     * Single-result query: returns null when the uid has no row, and MyBatis throws if more than
     * one row matches.
     */
    @Select("SELECT * FROM v2_user_points WHERE uid = #{uid}")
    @DataSource(name = "shop_msh")
    UserPoints selectByUid(@Param("uid") String uid);

    @Select("SELECT * FROM v2_user_points WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    UserPoints selectById(@Param("id") Integer id);

    /**
     * id is left to the database. All three amounts and both timestamps must be set by the caller,
     * because nothing here fills them in.
     */
    @Insert("INSERT INTO v2_user_points(uid, total_points, available_points, frozen_points, create_time, update_time) VALUES(#{uid}, #{totalPoints}, #{availablePoints}, #{frozenPoints}, #{createTime}, #{updateTime})")
    @DataSource(name = "shop_msh")
    int insertUserPoints(UserPoints userPoints);

    /**
     * Writes all three amounts and update_time in one statement. No relation between the amounts
     * is checked here.
     */
    @Update("UPDATE v2_user_points SET total_points = #{totalPoints}, available_points = #{availablePoints}, frozen_points = #{frozenPoints}, update_time = #{updateTime} WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    int updateUserPoints(UserPoints userPoints);

    @Delete("DELETE FROM v2_user_points WHERE uid = #{uid}")
    @DataSource(name = "shop_msh")
    int deleteByUid(@Param("uid") String uid);
}
