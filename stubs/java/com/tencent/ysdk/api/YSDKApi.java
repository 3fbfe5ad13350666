/*
 * Stand-in for the YSDK sign-in and pay service (not rebuilt here). login signs in an account made
 * for that login and answers on the main thread; recharge answers unpaid (only a test may switch it
 * to paid) and, with nobody signed in, flag 3100. Reports are logged under the tag "YSDKApi".
 */
package com.tencent.ysdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDKApi";
    private static UserListener userListener;
    private static UserLoginRet current = null;
    private static boolean paid = false;

    public static void init() {
        Log.i(TAG, "init");
    }

    public static void start() {
        Log.i(TAG, "start");
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /**
     * This listener and the anti-addiction and window-close ones below are dropped, so none is
     * ever called back. YSDK keeps them and calls them.
     */
    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
    }

    /**
     * No sign-in screen opens here. A new account with random ids is signed in at once, where YSDK
     * asks the user to sign in through QQ or WeChat.
     */
    public static void login(ePlatform platform) {
        final UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val;
        ret.open_id = newId();
        ret.accessToken = newId();
        ret.payToken = newId();
        ret.pf = platform.name().toLowerCase() + "-" + ret.open_id.substring(0, 8);
        ret.pf_key = newId();
        current = ret;
        Log.i(TAG, "login " + platform + " openid " + ret.open_id);
        post(new Runnable() {
            public void run() {
                userListener.OnLoginNotify(ret);
            }
        });
    }

    public static int getLoginRecord(UserLoginRet ret) {
        UserLoginRet from = current == null ? new UserLoginRet() : current;
        ret.flag = from.flag;
        ret.msg = from.msg;
        ret.platform = from.platform;
        ret.open_id = from.open_id;
        ret.pf = from.pf;
        ret.pf_key = from.pf_key;
        ret.accessToken = from.accessToken;
        ret.payToken = from.payToken;
        return ret.platform;
    }

    public static void logout() {
        Log.i(TAG, "logout " + (current == null ? "nobody" : current.open_id));
        current = null;
    }

    public static void setAntiAddictGameStart() {
        Log.i(TAG, "setAntiAddictGameStart");
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long roleCTime, long roleLevel, long balance, HashMap<String, String> ext) {
        Log.i(TAG, "reportGameRoleInfo zone " + zoneId + " " + zoneName + " role " + roleId + " " + roleName
                + " ctime " + roleCTime + " level " + roleLevel + " balance " + balance);
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.i(TAG, "reportAntiAddictExecute type " + ret.type + " " + ret.title + " at " + time);
    }

    /**
     * No payment screen opens. The answer depends only on whether someone is signed in and on the
     * test switch.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ext, final PayListener listener) {
        Log.i(TAG, "recharge zone " + zoneId + " value " + saveValue + " canChange " + isCanChange
                + " icon " + appResData.length + " bytes ext " + ext);
        final PayRet ret = new PayRet();
        if (current == null) {
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "not logged in";
        } else {
            ret.payState = paid ? 0 : 1;
        }
        post(new Runnable() {
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /** For tests only: makes recharge answer paid. */
    public static void setPaidForTest(boolean paid) {
        YSDKApi.paid = paid;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
