package com.garrilio.api.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * 文本生成图像输入参数
 *
 */
@Data
@ApiModel(description = "文本生成图像输入参数")
public class TextToImageInput {

    /**
     * 图像生成的文本描述
     */
    @NotBlank(message = "提示词不能为空")
    @ApiModelProperty(value = "图像生成的文本描述", required = true, example = "A surreal painting of a giant banana floating in space, stars and galaxies in the background, vibrant colors, digital art")
    private String prompt;

    /**
     * 输出格式
     */
    @ApiModelProperty(value = "输出格式", example = "png",allowableValues = "png,jpg,webp")
    private String output_format;

    /**
     * 图像尺寸比例
     */
    @ApiModelProperty(value = "图像尺寸比例", example = "1:1", allowableValues = "1:1,16:9,9:16,4:3")
    private String image_size;
}
