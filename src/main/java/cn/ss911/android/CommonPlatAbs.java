/*
 * Holds the platform hooks that the game calls, such as login, pay, share and lifecycle events; in
 * this class they are mostly empty, and quitGame returns false. sendToJs wraps a subcommand and a
 * message into a map tagged "onCommonPlat" and passes it to HYAndroidUtils, but only while
 * isCanSendToJs is true. tip shows a long toast on the UI thread, and exsitGame ends the app.
 */
package cn.ss911.android;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.belrelin.lib.HYAndroidUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CommonPlatAbs {

	/**
	 * When false, sendToJs drops the message and only logs an error, so nothing is queued for
	 * later.
	 */
	public static boolean isCanSendToJs = true;// 默认是true

	// js回调
	public static String RESP_LOGIN = "loginSus";
	/**
	 * The RESP_ strings are subCmd names for replies sent to the JS side.
	 */
	public static String RESP_LOGOUT_SUS = "logoutSus";
	public static String RESP_PAY_SUS = "paySus";
	public static String RESP_EXTRA = "extraSus";
	public static String RESP_ORDER_FINISH = "orderFinish";

	/**
	 * 开发者SDK调用这个接口，告诉给官方 msg 自己拼接 json , web那边自己解析吧
	 * 
	 * @param subCmd
	 * @param msg
	 */
	protected static void sendToJs(String subCmd, String msg) {
		if (isCanSendToJs) {
			// A new map is built for each call, and msg is passed through unchanged, so the caller
			// must format it.
			Map<String, String> toJs = new HashMap<String, String>();
			toJs.put("cmd", "onCommonPlat");
			toJs.put("subCmd", subCmd);
			toJs.put("msg", msg);
			HYAndroidUtils.sendToJs(toJs);
		} else {
			Log.e("hy", "not inited, not sendToJs ");
		}

	}

	public static void init(Activity act) {

	}

	public static void switchAccount() {

	}

	public static void login() {

	}
	public static void beforeQuitGame() {

	}

	public static boolean quitGame() {
		return false;
	}

	public static void loginOut() {

	}

	public static void tip(final String txt) {
		// The toast is posted to the UI thread; txt must be final so the anonymous Runnable can
		// capture it.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Cocos2dxHelper.getActivity(), txt,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	// 支付
	public static void pay(String params) {

	}

	public static void reportRoleInfo(String data) {
		
	}

	public static void showToolbar() {

	}

	public static void hideToolbar() {

	}

	/*
	 * 提交扩展数据
	 */
	public static void submitExtendData(String content) {

	}

	public static void share(String content) {

	}

	public static void reportEvent(String eventId) {

	}

	public static void onResume() {

	}

	public static void onPause() {

	}

	public static void onDestroy() {

	}

	public static void exsitGame() {
		Cocos2dxHelper.getActivity().finish();
		// The activity is finished first, then the process is killed at once, so code after this
		// call does not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void getExtra(String info) {

	}
}
