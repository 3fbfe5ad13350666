/*
 * Stand-in for the YSDK sign-in and pay service (not rebuilt here).
 */
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag = 0;
}
