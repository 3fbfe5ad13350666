/*
 * Stand-in for the YSDK sign-in and pay service (not rebuilt here).
 */
package com.tencent.ysdk.module.user;

public class PersonInfo {
    public String nickName, openId, userId, gender, pictureSmall, pictureMiddle, pictureLarge,
            province, city, country;
}
