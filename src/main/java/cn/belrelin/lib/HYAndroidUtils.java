/*
 * Bridges a Cocos2d-x game to Android services through static methods. initCtx loads the channel
 * name and id from an asset file, hands the activity to native code and picks a full-screen mode
 * by device brand. The getters expose the channel values and device data such as a system
 * property, the brand and the notch height. sendToJs pushes a command and a message into the
 * game's JavaScript on the GL thread. The pasteboard methods post their work to the UI thread, so
 * readPasteboard fills clipboardString later, and getClipboardString only sees the text once that
 * posted task has run.
 */
package cn.belrelin.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import notchtools.geek.com.notchtools.NotchTools;
import notchtools.geek.com.notchtools.helper.DeviceBrandTools;
import notchtools.geek.com.notchtools.helper.SystemProperties;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class HYAndroidUtils {

    /**
     * These defaults stay only when channelid.properties cannot be opened or loaded; a successful
     * load in readChannel overwrites both fields.
     */
    private static String channel = "ss911";        //渠道名称
    private static String channelId = "-10000";     //渠道号
    /**
     * Written on the UI thread by the task that readPasteboard posts, and read by
     * getClipboardString from any thread.
     */
    private static String clipboardString = "";

    public static void initCtx(Activity ctx) {
        // readChannel runs first, so getChannel and getChannelId return the asset values from here
        // on. It reads assets through Cocos2dxHelper.getActivity(), not ctx, so Cocos2dxHelper
        // must already hold the activity.
        readChannel();
        // nativeInitCtx is a native method, so its library must already be loaded or this call
        // throws UnsatisfiedLinkError.
        nativeInitCtx(ctx);

		// OPPO and vivo devices keep the status bar in full screen; every other device uses the
		// portrait mode without it.
		if (isVivoOppo()) {
			NotchTools.getFullScreenTools().fullScreenUseStatus(ctx);
		} else {
			NotchTools.getFullScreenTools().fullScreenDontUseStatusForPortrait(ctx);
		}
    }

    public static String getChannel() {
        return channel;
    }

    public static String getChannelId() {
        return channelId;
    }

    /**
     * A key missing from the file makes getProperty return null, so that field becomes null
     * instead of keeping its default. Any failure is only printed, and the stream is closed in
     * finally whether or not the load worked.
     */
    private static void readChannel() {
        Properties workProps = new Properties();
        InputStream in = null;
        try {
            in = Cocos2dxHelper.getActivity().getAssets().open("channelid.properties");
            workProps.load(in);
            channelId = workProps.getProperty("channelid");
            channel = workProps.getProperty("channelname");
            Log.d("--", "channel id:" + channelId);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                if(in != null){
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getSystemProperty(String key) {
        return SystemProperties.getInstance().get(key);
    }

    public static boolean isVivoOppo() {
		return DeviceBrandTools.getInstance().isOppo() || DeviceBrandTools.getInstance().isVivo();
	}

    public static int getNotchHeight() {
		Log.e("ss911", "--getNotchHeight--");
		return NotchTools.getFullScreenTools().getNotchHeight(Cocos2dxHelper.getActivity().getWindow());
	}

    public static void sendToJs(final String cmd, final String msg) {
        Map<String, String> dict = new HashMap<String, String>();
        dict.put("cmd", cmd);
        dict.put("msg", msg);

        sendToJs(dict);
    }

    /**
     * The JS engine is driven from the GL thread, so evaluation is posted there and runs later,
     * not before this method returns. For cmd "copy" and msg "ok" the evaluated script is
     * window.NativeCallback.onStaticNativeCallback({"cmd":"copy","msg":"ok"}), with key order set
     * by the HashMap. A script error is printed, not thrown.
     */
    public static void sendToJs(final Map<String, String> dict) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    String js = String.format("window.NativeCallback.onStaticNativeCallback(%s)", (new JSONObject(dict)).toString());
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the UI thread. API 11 and later use ClipData with the label "label"; older versions
     * use the text ClipboardManager.
     */
    public static void copyToPasteboard(final String content) {
        final Activity ctx = Cocos2dxHelper.getActivity();
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getSystemService(Activity.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("label", content);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ctx.getSystemService(Activity.CLIPBOARD_SERVICE);
                    clipboard.setText(content);
                }
            }
        });
    }

    /**
     * Clears clipboardString at once, then lets the UI thread fill it; until that task runs,
     * getClipboardString returns the empty string. A clip with no items, or with non-text content,
     * leaves the string empty.
     */
    public static void readPasteboard() {
        final Activity ctx = Cocos2dxHelper.getActivity();
        clipboardString = "";
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getSystemService(Activity.CLIPBOARD_SERVICE);

                    int clipboardCount = 0;

                    if(clipboard.getPrimaryClip()!=null){
                        clipboardCount = clipboard.getPrimaryClip().getItemCount();
                    }

                    if(clipboardCount>0){
                        // getItemAt(clipboardCount-1) reads the last item, so a clip with 3 items
                        // is read at index 2.
                        android.content.ClipData.Item item = clipboard.getPrimaryClip().getItemAt(clipboardCount-1);
                        if(item!=null && item.getText()!=null){
                            clipboardString = item.getText().toString();
                        }
                    }
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ctx.getSystemService(Activity.CLIPBOARD_SERVICE);
                    if(clipboard.getText()!=null){
                        clipboardString = clipboard.getText().toString();
                    }
                }
            }
        });
    }

    public static String getClipboardString() {
        return clipboardString;
    }

    private static native void nativeInitCtx(Context ctx);
}
