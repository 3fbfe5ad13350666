/*
 * Static entry points that drive the YSDK platform for the game: initializing after privacy
 * consent, logging in or out, paying, and reporting role data. Each call hands off to YSDKUtils or
 * YSDKApi. A login requested before consent is held by YSDKUtils until initAfterAgree(1) runs
 * init.
 */
package cn.ss911.android;

import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class CommonPlat extends CommonPlatAbs {
    private static boolean initFinishDoLogin;
    private static boolean inited;

    /**
     * Only isAgree == 1 initializes the SDK. Any other value leaves it uninitialized, so later
     * login calls stay queued inside YSDKUtils.
     */
    public static void initAfterAgree(int isAgree){
        // 是否同意隐私协议
        if(isAgree == 1) {
            YSDKUtils.init(Cocos2dxHelper.getActivity());
        }
    }

    public static void loginByType(int type){
        YSDKUtils.login(type);
    }

    public static void loginOut(){
        YSDKUtils.logout();
    }

    public static void pay(String params){
        YSDKUtils.recharge(params);
    }

    /**
     * A missing roleLevel or roleCTime defaults to 1. A missing zoneId, zoneName, roleId or
     * roleName throws, and the catch only prints it, so nothing is reported.
     */
    public static void submitExtendData(String jsonStr){
        try {
            Log.d("LOG_TAG", "submitExtendData");
            JSONObject jsonObject = new JSONObject(jsonStr);

            long roleLevel;
            if(jsonObject.has("roleLevel")){
                roleLevel = jsonObject.getLong("roleLevel");
            }else{
                roleLevel = 1;
            }

            long roleCTime;
            if(jsonObject.has("roleCTime")){
                roleCTime = jsonObject.getLong("roleCTime");
            }else{
                roleCTime = 1;
            }

            String zoneId = jsonObject.getString("zoneId");
            String zoneName = jsonObject.getString("zoneName");
            String roleId = jsonObject.getString("roleId");

            String roleName = jsonObject.getString("roleName");

            // Every report passes -1 as the balance.
            long balance = -1;
            YSDKApi.reportGameRoleInfo(zoneId, zoneName, roleId, roleName, roleCTime, roleLevel, balance, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void beforeQuitGame(){
    }

    public static boolean quitGame(){
        return false;
    }
}
