/*
 * Robolectric tests of HYAndroidUtils after AppActivity has started: channel values, the
 * full-screen and display-cutout window setup, the manufacturer check, system properties,
 * clipboard round trips and messages to the scripts. Each test builds a fresh activity through
 * start(), whose onCreate hands over the context. Effects are observed through the window
 * attributes, the shadow log and the main looper.
 */
package cn.belrelin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;

import cn.ss911.android.AppActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HYAndroidUtilsTest {

    private static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * The status bar counts as hidden exactly when FLAG_FULLSCREEN is set in the window's
     * attributes.
     */
    private static boolean statusBarHidden(AppActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void startReadsTheChannelReachesTheEngineAndGoesFullScreen() {
        AppActivity activity = start();
        assertEquals("qqYsdk", HYAndroidUtils.getChannel());
        assertEquals("10021", HYAndroidUtils.getChannelId());
        // The engine call is seen only through its log line under the cocos2djs tag, and it must
        // be the first entry there.
        assertEquals("nativeInitCtx: context kept", ShadowLog.getLogsForTag("cocos2djs").get(0).msg);
        assertTrue(statusBarHidden(activity));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void oppoAndVivoKeepTheStatusBar() {
        // The default build matches neither brand. OPPO as the manufacturer matches, and so does
        // vivo as the brand with another manufacturer.
        assertFalse(HYAndroidUtils.isVivoOppo());
        ShadowBuild.setManufacturer("OPPO");
        assertTrue(HYAndroidUtils.isVivoOppo());
        // A fresh activity started on an OPPO device keeps FLAG_FULLSCREEN off.
        assertFalse(statusBarHidden(start()));
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("vivo");
        assertTrue(HYAndroidUtils.isVivoOppo());
    }

    @Test
    public void deviceGivesSystemPropertiesAndTheNotchHeight() {
        start();
        // The property is read as a string; 35 is the SDK level of the runtime this test runs on.
        assertEquals("35", HYAndroidUtils.getSystemProperty("ro.build.version.sdk"));
        assertEquals(0, HYAndroidUtils.getNotchHeight());
    }

    @Test
    public void clipboardGivesBackTheCopiedTextAndEmptyWhenCleared() {
        AppActivity activity = start();
        HYAndroidUtils.copyToPasteboard("邀请码 A1B2");
        // readPasteboard fills the value that getClipboardString returns, so the read must come
        // first; a cleared clip reads back as the empty string, not as null.
        HYAndroidUtils.readPasteboard();
        assertEquals("邀请码 A1B2", HYAndroidUtils.getClipboardString());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        HYAndroidUtils.readPasteboard();
        assertEquals("", HYAndroidUtils.getClipboardString());
    }

    @Test
    public void messagesReachTheScriptsOnTheGlThread() throws Exception {
        start();
        HYAndroidUtils.sendToJs("hello", "world");
        // sendToJs does not evaluate at once: the script is queued on the main (GL) thread's
        // looper, so nothing is logged until that looper idles.
        assertTrue(ShadowLog.getLogsForTag("evalString").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        String js = ShadowLog.getLogsForTag("evalString").get(0).msg;
        String prefix = "window.NativeCallback.onStaticNativeCallback(";
        assertTrue(js.startsWith(prefix) && js.endsWith(")"));
        // The argument between the call's parentheses is a JSON object, so cmd and msg are read by
        // parsing rather than by matching text; sendToJs("hello", "world") yields cmd hello and
        // msg world.
        JSONObject o = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        assertEquals("hello", o.getString("cmd"));
        assertEquals("world", o.getString("msg"));
    }
}
