/*
 * Reads and writes rows of eb_user_integral_record with hand-written SQL, alongside the generic
 * BaseMapper operations. Every method carries the same DataSource tag, shop_msh. Rows are fetched
 * by uid, newest first, or by id. Insert, update and delete each work on a single row.
 */
package com.garrilio.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.model.UserIntegralRecord;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface UserIntegralRecordMapper extends BaseMapper<UserIntegralRecord> {

    /**
     * Returns an empty list when the uid has no rows. Rows with equal create_time come back in no
     * fixed order.
     */
    @Select("SELECT * FROM eb_user_integral_record WHERE uid = #{uid} ORDER BY create_time DESC")
    @DataSource(name = "shop_msh")
    List<UserIntegralRecord> selectByUid(@Param("uid") String uid);

    /**
     * Returns null when no row has that id.
     */
    @Select("SELECT * FROM eb_user_integral_record WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    UserIntegralRecord selectById(@Param("id") Integer id);

    /**
     * id is not in the column list, so the database assigns it. Both timestamps are taken from the
     * record as given, so the caller must set them. Returns the inserted row count.
     */
    @Insert("INSERT INTO eb_user_integral_record(uid, type, title, integral, balance, mark, create_time, update_time) " +
            "VALUES(#{uid}, #{type}, #{title}, #{integral}, #{balance}, #{mark}, #{createTime}, #{updateTime})")
    @DataSource(name = "shop_msh")
    int insertRecord(UserIntegralRecord record);

    /**
     * Every listed column is overwritten, so a null field writes NULL. uid and create_time are
     * never changed. Returns 0 when no row has that id.
     */
    @Update("UPDATE eb_user_integral_record SET type = #{type}, title = #{title}, integral = #{integral}, balance = #{balance}, mark = #{mark}, update_time = #{updateTime} WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    int updateRecord(UserIntegralRecord record);

    @Delete("DELETE FROM eb_user_integral_record WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    int deleteById(@Param("id") Integer id);
}
