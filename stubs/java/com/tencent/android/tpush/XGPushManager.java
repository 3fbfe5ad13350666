/*
 * Stand-in for the XG push service (not rebuilt here): binds one account to this device's token,
 * kept in the app's preferences, and keeps that account's tags, logging each change.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.TreeSet;
import java.util.UUID;

public class XGPushManager {
    private static String account = null;
    private static final TreeSet<String> tags = new TreeSet<String>();

    /**
     * Binding is settled locally here: an empty account fails with code -1, and any other succeeds
     * at once with a token kept in preferences. The real service answers only after reaching its
     * servers.
     */
    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        if (TextUtils.isEmpty(account)) {
            Log.i("XGPush", "bindAccount refused: empty account");
            callback.onFail(account, -1, "empty account");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        XGPushManager.account = account;
        tags.clear();
        Log.i("XGPush", "bindAccount " + account + " token " + token);
        callback.onSuccess(token, 0);
    }

    public static void delAccount(Context context, String account) {
        if (account.equals(XGPushManager.account)) {
            XGPushManager.account = null;
            tags.clear();
        }
        Log.i("XGPush", "delAccount " + account + " bound " + XGPushManager.account);
    }

    public static void setTag(Context context, String tag) {
        if (account != null) {
            tags.add(tag);
        }
        Log.i("XGPush", "setTag " + tag + " account " + account + " tags " + tags);
    }

    public static void deleteTag(Context context, String tag) {
        tags.remove(tag);
        Log.i("XGPush", "deleteTag " + tag + " account " + account + " tags " + tags);
    }
}
