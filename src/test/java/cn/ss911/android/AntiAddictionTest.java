/*
 * Tests how YSDKCallback handles the SDK's anti-addiction instructions and the closing of the
 * register window. The instruction's type picks the prompt: 1 is a dialog that only informs, 2 a
 * dialog whose confirm logs out, and 3 a popup page whose close button logs out only when modal.
 * Showing a prompt reports it once through the SDK, counted from its log lines. A failed ret, or
 * an instruction arriving while a prompt is open, is dropped. Logouts are counted as script
 * messages through CommonPlatTest.fromPlat after the main looper runs.
 */
package cn.ss911.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tencent.tmgp.ikillerss.R;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private final YSDKCallback sdk = new YSDKCallback();

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // mAntiAddictExecuteState is static, so it is reset before each test rather than carried
        // over from the last one.
        YSDKCallback.mAntiAddictExecuteState = false;
    }

    private static AntiAddictRet instruction(int ret, int type, int modal) {
        AntiAddictRet r = new AntiAddictRet();
        r.ret = ret;
        r.type = type;
        r.modal = modal;
        r.title = "健康游戏提示";
        r.content = "今日游戏时间已达上限";
        r.url = "https://example.invalid/limit.html";
        return r;
    }

    private static int reports() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDKApi")) {
            n += item.msg.startsWith("reportAntiAddictExecute") ? 1 : 0;
        }
        return n;
    }

    /**
     * Idles the main looper first, because logout messages are posted there before they reach the
     * script log.
     */
    private static int logouts() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return CommonPlatTest.fromPlat().size();
    }

    /**
     * Clicking the positive button and then idling runs whatever the dialog's listener posted.
     */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typeOneShowsADialogThatOnlyInforms() throws Exception {
        sdk.onTimeLimitNotify(instruction(0, 1, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("健康游戏提示", shadowOf(dialog).getTitle());
        assertEquals("今日游戏时间已达上限", shadowOf(dialog).getMessage());
        assertEquals("知道了", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(1, reports());
        confirm(dialog);
        // A type 1 dialog only informs, so confirming it sends no logout.
        assertEquals(0, logouts());
    }

    @Test
    public void typeTwoLogsOutWhenConfirmed() throws Exception {
        sdk.onLoginLimitNotify(instruction(0, 2, 0));
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, logouts());
        assertEquals("logoutSus", CommonPlatTest.fromPlat().get(0)[0]);
    }

    @Test
    public void typeThreeShowsThePageAndItsCloseButtonLogsOutWhenModal() throws Exception {
        sdk.onTimeLimitNotify(instruction(0, 3, 1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView page = popup.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals("https://example.invalid/limit.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(1, reports());
        popup.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1, logouts());
        // With modal 0 the close button only hides the page, and the logout count stays at one.
        sdk.onTimeLimitNotify(instruction(0, 3, 0));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_close).performClick();
        assertEquals(1, logouts());
    }

    @Test
    public void promptsArrivingWhileOneIsOpenOrWithAFailedRetAreDropped() throws Exception {
        // An instruction with ret 1 is dropped and shows no dialog at all.
        sdk.onTimeLimitNotify(instruction(1, 1, 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sdk.onTimeLimitNotify(instruction(0, 1, 0));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // While the first dialog is open, this instruction adds no dialog and no report; once the
        // first is confirmed, the next one is shown and reported.
        sdk.onLoginLimitNotify(instruction(0, 2, 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, reports());
        confirm(first);
        sdk.onLoginLimitNotify(instruction(0, 2, 0));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(2, reports());
    }

    @Test
    public void closingTheRegisterWindowAsksForANewLogin() {
        sdk.onWindowClose();
        assertEquals("请重新登录游戏", ShadowToast.getTextOfLatestToast());
    }
}
