/*
 * Stores and queries rows of eb_user_sign, each holding one meal entry with photos, AI recognition
 * results, nutrient totals, report data and copy links. Every method uses the shop_msh DataSource
 * tag. Rows are found by uid, by uid plus day, by id or by task_id. Writes are limited to a full
 * insert, a status update and a delete. uid is an Integer here, while the points mappers take it
 * as a String.
 */
package com.garrilio.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garrilio.api.config.DataSource;
import com.garrilio.api.model.UserSign;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface UserSignMapper extends BaseMapper<UserSign> {

    /**
     * Newest rows come first. Returns an empty list when the user has none.
     */
    @Select("SELECT * FROM eb_user_sign WHERE uid = #{uid} ORDER BY create_time DESC")
    @DataSource(name = "shop_msh")
    List<UserSign> selectByUid(@Param("uid") Integer uid);

    /**
     * createDay is matched as a string, so its format must equal the stored value exactly. Because
     * this is a single-result method, MyBatis throws if the user has two rows for the same day.
     */
    @Select("SELECT * FROM eb_user_sign WHERE uid = #{uid} AND create_day = #{createDay}")
    @DataSource(name = "shop_msh")
    UserSign selectByUidAndDate(@Param("uid") Integer uid, @Param("createDay") String createDay);

    @Select("SELECT * FROM eb_user_sign WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    UserSign selectById(@Param("id") Integer id);

    /**
     * Runs the same query as selectListByTaskId but expects at most one row. It returns null when
     * none match and throws when several do.
     */
    @Select("SELECT * FROM eb_user_sign WHERE task_id = #{taskId}")
    @DataSource(name = "shop_msh")
    UserSign selectByTaskId(@Param("taskId") String taskId);

    /**
     * Returns every row sharing the task_id, or an empty list.
     */
    @Select("SELECT * FROM eb_user_sign WHERE task_id = #{taskId}")
    @DataSource(name = "shop_msh")
    List<UserSign> selectListByTaskId(@Param("taskId") String taskId);

    /**
     * The column list and the VALUES list pair up by position, so a new field must go into both at
     * the same place. Columns not listed, such as id, get their database defaults. enableAIVideo
     * and enableAIAnalysis are written as camelCase column names, unlike the rest.
     */
    @Insert("INSERT INTO eb_user_sign(uid, title, number, balance, type, plan_id, meal_type, photos_json, notes, voice_url, " +
            "ai_recognized_foods_json, ai_recognition_status, ai_recognition_time, is_manually_corrected, recommended_dishes_json, " +
            "actual_dishes_json, actual_protein, actual_energy, actual_potassium, actual_phosphorus, actual_sodium, target_protein, " +
            "target_energy, compliance_rate, report_id, report_pdf_url, report_generated_at, report_download_count, report_share_count, " +
            "ai_comments_json, nutrition_score, copied_from_sign_id, is_copied, create_day, create_time, task_id, enableAIVideo, enableAIAnalysis) " +
            "VALUES(#{uid}, #{title}, #{number}, #{balance}, #{type}, #{planId}, #{mealType}, #{photosJson}, #{notes}, #{voiceUrl}, " +
            "#{aiRecognizedFoodsJson}, #{aiRecognitionStatus}, #{aiRecognitionTime}, #{isManuallyCorrected}, #{recommendedDishesJson}, " +
            "#{actualDishesJson}, #{actualProtein}, #{actualEnergy}, #{actualPotassium}, #{actualPhosphorus}, #{actualSodium}, #{targetProtein}, " +
            "#{targetEnergy}, #{complianceRate}, #{reportId}, #{reportPdfUrl}, #{reportGeneratedAt}, #{reportDownloadCount}, #{reportShareCount}, " +
            "#{aiCommentsJson}, #{nutritionScore}, #{copiedFromSignId}, #{isCopied}, #{createDay}, #{createTime}, #{taskId}, #{enableAIVideo}, #{enableAIAnalysis})")
    @DataSource(name = "shop_msh")
    int insertRecord(UserSign userSign);

    /**
     * Changes only the status and stamps ai_recognition_time with the database clock through
     * NOW(), not the application clock. Returns 0 when no row has that id.
     */
    @Update("UPDATE eb_user_sign SET ai_recognition_status = #{status}, ai_recognition_time = NOW() WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    int updateAiRecognitionStatus(@Param("id") Integer id, @Param("status") String status);

    /**
     * Returns 0 when no row has that id.
     */
    @Delete("DELETE FROM eb_user_sign WHERE id = #{id}")
    @DataSource(name = "shop_msh")
    int deleteById(@Param("id") Integer id);
}
