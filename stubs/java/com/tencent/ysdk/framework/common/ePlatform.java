/*
 * Stand-in for the YSDK sign-in and pay service (not rebuilt here).
 */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None(0), QQ(1), WX(2);

    public final int val;

    ePlatform(int val) {
        this.val = val;
    }
}
