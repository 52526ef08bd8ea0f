/*
 * Holds a user's uid and avatar, the two columns that UserMapper selects.
 */
package com.garrilio.api.model;

import lombok.Data;

/**
 * 用户
 */
@Data
public class User {

    private String uid;

    /** 头像 */
    private String avatar;
}
