package com.garrilio.api.dto;

import java.util.List;

import lombok.Data;

/**
 * 图像编辑输入参数
 */
@Data
public class ImageEditInput {

    /** 编辑指令 */
    private String prompt;

    /** 待编辑的图片URL列表 */
    private List<String> image_urls;

    /** 输出格式 */
    private String output_format;

    /** 图像尺寸比例 */
    private String image_size;
}
