/*
 * Wraps YSDKApi for the game: initialization with listener registration, QQ or WeChat login,
 * logout, recharge, and turning the SDK login record into JSON for CommonPlat.sendToJs. A login
 * requested before init is remembered in loginType and replayed once init runs. Login, logout and
 * recharge post their SDK calls to the activity's UI thread. Logout and pay results reach the game
 * as RESP_LOGOUT_SUS and RESP_PAY_SUS messages with empty payloads.
 */
package cn.ss911.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.bugly.opengame.crashreport.BuglyLog;
import com.tencent.tmgp.ikillerss.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class YSDKUtils {
    public static String CMD_LOGINRECORD = CommonPlat.RESP_LOGIN;
    public static String CMD_PAY_RT = "cmd_ysdk_pay_rt";

    /**
     * Set at the start of init and never reset. login reads it to decide between queuing and
     * calling the SDK.
     */
    private static boolean isInit = false;

    // 初始化前请求的登录类型，初始化后补发登录
    private static int loginType = 0;

    /**
     * Registers a fresh YSDKCallback for each of four listener roles, sets a 12 KB Bugly log cache
     * (12 * 1024 = 12288), then replays any queued login. Because isInit is already true, the
     * replayed login goes straight to the SDK. The pending type is cleared first so it cannot be
     * replayed twice.
     */
    public static void init(Activity act) {
        Log.d("ss911", "ysdk init");
        isInit = true;
        YSDKApi.init();
        //设置游戏启动
        YSDKApi.start();
        YSDKApi.setUserListener(new YSDKCallback());
        YSDKApi.setBuglyListener(new YSDKCallback());
        YSDKApi.setAntiAddictListener(new YSDKCallback());
        YSDKApi.setAntiRegisterWindowCloseListener(new YSDKCallback());
        BuglyLog.setCache(12 * 1024);

        if(loginType > 0) {
            int pendingType = loginType;
            loginType = 0;
            login(pendingType);
        }
    }

    /**
     * Before init, the type is stored and the call returns, overwriting any earlier pending type;
     * a stored value of 0 or less is never replayed. After init, only type 2 selects WeChat, and
     * every other value, 1 included, logs in with QQ.
     */
    public static void login(final int type) {
        if (!isInit) {
            loginType = type;
            return;
        }
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This local ePlatform shadows the static loginType field, which stays untouched
                // here.
                ePlatform loginType = ePlatform.QQ;
                if (type == 2) {     //微信登录
                    loginType = ePlatform.WX;
                }
                YSDKApi.login(loginType);
            }
        });
    }

    public static void logout() {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YSDKApi.logout();
            }
        });
    }

    /**
     * Does not call YSDKApi.logout; it only notifies the game.
     */
    public static void letUserLogout() {
        CommonPlat.sendToJs(CommonPlat.RESP_LOGOUT_SUS, "");
    }

    public static void paySus() {
        CommonPlat.sendToJs(CommonPlat.RESP_PAY_SUS, "");
    }

    /**
     * Starts anti-addiction game timing before the record is read. OnLoginNotify calls it on
     * success.
     */
    public static void getLoginRecord() {
        YSDKApi.setAntiAddictGameStart();
        getLoginRecord(CMD_LOGINRECORD);
    }

    /**
     * Reads the SDK's saved login record into a new UserLoginRet. The platform value picks the
     * loginType string, and nothing is sent when open_id is null or empty.
     */
    public static void getLoginRecord(String CMD_LOGINRECORD) {

        //获取登陆的记录
        UserLoginRet ret = new UserLoginRet();
        int platform = YSDKApi.getLoginRecord(ret);
        String accessToken = ret.getAccessToken();
        String payToken = ret.getPayToken();
        String open_id = ret.open_id;
        int flag = ret.flag;
        String pf = ret.pf;
        String pf_key = ret.pf_key;
        String loginType;
        // Only the WX platform maps to "wx"; every other value is reported as "qq".
        if(platform == ePlatform.WX.val){
            loginType = "wx";
        }else{
            loginType = "qq";
        }
        if (open_id != null && !"".equals(open_id)) {
            try {

                JSONObject jsonObject = new JSONObject();
                // The access token goes out under the key openkey. A null token, payToken, pf or
                // pf_key leaves its key out, because JSONObject.put removes the mapping for a null
                // value.
                jsonObject.put("openkey", accessToken);
                jsonObject.put("openid", open_id);
                jsonObject.put("loginType", loginType);
                jsonObject.put("payToken", payToken);
                jsonObject.put("pf", pf);
                jsonObject.put("pf_key", pf_key);
                jsonObject.put("flag", flag);
                CommonPlat.sendToJs(CommonPlat.RESP_LOGIN, jsonObject.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * zoneId and saveValue are required. isCanChange is true only when its string value is "1",
     * and ext defaults to an empty string. Any JSON or bitmap error skips the recharge and only
     * prints the stack trace.
     */
    public static void recharge(final String jsonStr) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject(jsonStr);
                    String zoneId = jo.getString("zoneId");
                    String saveValue = jo.getString("saveValue");
                    boolean isCanChange = false;
                    if(jo.has("isCanChange") && "1".equals(jo.getString("isCanChange"))){
                        isCanChange = true;
                    }

                    String extra = "";
                    if(jo.has("ext")) {
                        extra = jo.getString("ext");
                    }
                    // The qqzone_gold drawable is encoded as PNG bytes for the icon argument. The
                    // quality value 100 has no effect for lossless PNG.
                    Bitmap icon = BitmapFactory.decodeResource(
                            Cocos2dxHelper.getActivity().getResources(),
                            R.drawable.qqzone_gold);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] iconData = stream.toByteArray();
                    // A new YSDKCallback receives this payment's OnPayNotify.
                    YSDKApi.recharge(zoneId, saveValue, isCanChange, iconData, extra, new YSDKCallback());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
