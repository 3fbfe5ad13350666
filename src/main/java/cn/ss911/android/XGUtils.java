/*
 * Binds an account to XG push and records a successful bind in the static registered flag. Setting
 * or deleting a tag does something only once that flag is true, so registerXG must succeed first.
 * A failed bind leaves the flag false.
 */
package cn.ss911.android;

import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.cocos2dx.lib.Cocos2dxHelper;

/***
 * 信鸽处理
 */
public class XGUtils {

	/**
	 * 是否已经注册
	 */
	private static boolean registered = false;

	/**
	 * 执行注册
	 * 
	 * @param account
	 */
	public static void registerXG(String account) {
		// 关闭调试模式
		XGPushConfig.enableDebug(Cocos2dxHelper.getActivity(), false);
		
		XGPushManager.bindAccount(Cocos2dxHelper.getActivity(), account,
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						// The flag is set only in this asynchronous callback, so tag calls made
						// before the callback arrives are ignored.
						registered = true;
						Log.i("ss911", "xg register sus token：" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
					}
				});
	}

	/**
	 * 解绑账号
	 * 
	 * @param account
	 */
	public static void delAccount(String account) {
		// Unbinding leaves registered true, so later tag calls still go through.
		XGPushManager.delAccount(Cocos2dxHelper.getActivity(), account);
	}

	/**
	 * 业务需要的tag 设置
	 * 
	 * @param tag
	 */
	public static void setXGPushTag(String tag) {
		// Before a successful bind, the tag is silently dropped, not stored.
		if (registered) {
			XGPushManager.setTag(Cocos2dxHelper.getActivity(), tag);
		}
	}

	/**
	 * 删除一个tag
	 * 
	 * @param tag
	 */
	public static void delXGPushTag(String tag) {
		if (registered) {
			XGPushManager.deleteTag(Cocos2dxHelper.getActivity(), tag);
		}
	}
}
