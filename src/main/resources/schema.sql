-- models-api 数据库表结构，shop_msh 与 jzjg_jxz 两个库使用同一份
CREATE TABLE IF NOT EXISTS eb_article (
    id INT AUTO_INCREMENT PRIMARY KEY,
    cid VARCHAR(64) DEFAULT '',
    title VARCHAR(255),
    author VARCHAR(255),
    image_input VARCHAR(1024),
    image2 VARCHAR(1024),
    image3 VARCHAR(1024),
    synopsis VARCHAR(1024),
    share_title VARCHAR(255),
    content TEXT,
    original_title VARCHAR(255),
    image_urls TEXT,
    visit VARCHAR(32) DEFAULT '0',
    status TINYINT(1) DEFAULT 1,
    hide TINYINT(1) DEFAULT 0,
    task_id VARCHAR(128),
    prompt TEXT,
    aspect_ratio VARCHAR(32),
    video_url VARCHAR(1024),
    status_task INT DEFAULT 0,
    type INT,
    tags VARCHAR(255),
    uid VARCHAR(64),
    remark TEXT,
    post_id BIGINT,
    check_in_record_id INT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_task_id (task_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS eb_user (
    uid INT PRIMARY KEY,
    avatar VARCHAR(1024)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS eb_user_sign (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uid INT,
    title VARCHAR(255),
    number INT DEFAULT 0,
    balance INT DEFAULT 0,
    type INT,
    plan_id INT,
    meal_type VARCHAR(32),
    photos_json TEXT,
    notes TEXT,
    voice_url VARCHAR(1024),
    ai_recognized_foods_json TEXT,
    ai_recognition_status VARCHAR(32),
    ai_recognition_time DATETIME,
    is_manually_corrected TINYINT DEFAULT 0,
    recommended_dishes_json TEXT,
    actual_dishes_json TEXT,
    actual_protein DECIMAL(10, 2),
    actual_energy DECIMAL(10, 2),
    actual_potassium DECIMAL(10, 2),
    actual_phosphorus DECIMAL(10, 2),
    actual_sodium DECIMAL(10, 2),
    target_protein DECIMAL(10, 2),
    target_energy DECIMAL(10, 2),
    compliance_rate DECIMAL(10, 2),
    report_id VARCHAR(64),
    report_pdf_url VARCHAR(1024),
    report_generated_at DATETIME,
    report_download_count INT DEFAULT 0,
    report_share_count INT DEFAULT 0,
    ai_comments_json TEXT,
    nutrition_score INT,
    copied_from_sign_id INT,
    is_copied TINYINT DEFAULT 0,
    create_day DATE,
    create_time DATETIME,
    task_id VARCHAR(128),
    enableAIVideo TINYINT DEFAULT 0,
    enableAIAnalysis TINYINT DEFAULT 0,
    KEY idx_task_id (task_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS v2_community_posts (
    post_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    check_in_record_id INT,
    title VARCHAR(255),
    content TEXT,
    cover_image VARCHAR(1024),
    images_json TEXT,
    nutrition_data_json TEXT,
    tags_json TEXT,
    like_count INT DEFAULT 0,
    comment_count INT DEFAULT 0,
    collect_count INT DEFAULT 0,
    share_count INT DEFAULT 0,
    view_count INT DEFAULT 0,
    quick_checkin_count INT DEFAULT 0,
    ai_video_count INT DEFAULT 0,
    recommend_score DECIMAL(10, 2) DEFAULT 0,
    hot_score DECIMAL(10, 2) DEFAULT 0,
    status VARCHAR(20) DEFAULT 'published',
    privacy VARCHAR(20) DEFAULT 'public',
    audit_status VARCHAR(20),
    video_url VARCHAR(1024),
    meal_plan_json TEXT,
    ai_analysis_json TEXT,
    prompt TEXT,
    aspect_ratio VARCHAR(32),
    remark TEXT,
    type INT,
    created_at DATETIME,
    updated_at DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS v2_community_comments (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uid VARCHAR(64),
    post_id INT,
    parent_id INT DEFAULT 0,
    content TEXT,
    like_count INT DEFAULT 0,
    status INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS v2_community_follows (
    id INT AUTO_INCREMENT PRIMARY KEY,
    follower_uid VARCHAR(64),
    followed_uid VARCHAR(64),
    create_time DATETIME,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS v2_community_interactions (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uid VARCHAR(64),
    post_id INT,
    interaction_type INT,
    create_time DATETIME,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS eb_user_integral_record (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uid VARCHAR(64),
    type INT,
    title VARCHAR(255),
    integral INT DEFAULT 0,
    balance INT DEFAULT 0,
    mark VARCHAR(512),
    create_time DATETIME,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS v2_user_points (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uid VARCHAR(64),
    total_points INT DEFAULT 0,
    available_points INT DEFAULT 0,
    frozen_points INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS nano_banana_task (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_id VARCHAR(128) NOT NULL,
    model_type VARCHAR(32),
    status VARCHAR(20),
    input_params TEXT,
    output_result TEXT,
    error_message TEXT,
    callback_url VARCHAR(1024),
    created_at DATETIME,
    updated_at DATETIME,
    finished_at DATETIME,
    UNIQUE KEY uk_task_id (task_id)
) DEFAULT CHARSET = utf8mb4;
