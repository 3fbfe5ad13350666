/*
 * Stand-in for the YSDK sign-in and pay service (not rebuilt here).
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int flag = 0;
    public String msg = "";
    public int platform = 0;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}
