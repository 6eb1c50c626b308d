/*
 * The signed-in user's token, login name and VIP level, stored by App as JSON.
 */
package com.syrinor.starcard.entities;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserInfo implements Serializable {
    private String token;
    private String loginName;
    private int vipLevel;
}
