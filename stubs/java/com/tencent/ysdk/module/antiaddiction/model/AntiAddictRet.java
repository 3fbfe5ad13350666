/*
 * Stand-in for the YSDK sign-in and pay service (not rebuilt here).
 */
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int ret = 0;
    public int type = 0;
    public int modal = 0;
    public String title = "";
    public String content = "";
    public String url = "";
}
