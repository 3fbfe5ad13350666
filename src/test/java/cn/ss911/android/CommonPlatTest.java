/*
 * Tests CommonPlat's entry points for the scripts, and YSDKCallback's responses, against the SDK:
 * init after the user agrees, login and logout, role reports, payment, crash extras, toasts and
 * exit. Each test starts a fresh activity and resets YSDKUtils' static isInit and loginType as
 * well as the SDK login, and tearDown clears the paid flag. SDK calls are checked through their
 * YSDKApi log lines. Messages to the scripts are checked by parsing each evalString line as the
 * JSON argument of onStaticNativeCallback.
 */
package cn.ss911.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommonPlatTest {
    private static final String PREFIX = "window.NativeCallback.onStaticNativeCallback(";
    private static final String ROLE = "{\"zoneId\":\"7\",\"zoneName\":\"s7\",\"roleId\":\"r1\",\"roleName\":\"阿飞\",\"roleLevel\":12}";
    private static final String ORDER = "{\"zoneId\":\"1\",\"saveValue\":\"60\",\"isCanChange\":\"1\",\"ext\":\"o-1\"}";
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // isInit and loginType are static; without this reset an init or login from an earlier
        // test would carry into this one.
        ReflectionHelpers.setStaticField(YSDKUtils.class, "isInit", false);
        ReflectionHelpers.setStaticField(YSDKUtils.class, "loginType", 0);
        YSDKApi.logout();
    }

    @After
    public void tearDown() {
        YSDKApi.setPaidForTest(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to the scripts with cmd onCommonPlat, as subCmd then msg. */
    static List<String[]> fromPlat() throws Exception {
        // Every evalString line must be an onCommonPlat message, since any other cmd fails the
        // assertion, so tests using this must send nothing else to the scripts.
        List<String[]> sent = new ArrayList<String[]>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
            JSONObject o = new JSONObject(item.msg.substring(PREFIX.length(), item.msg.length() - 1));
            assertEquals("onCommonPlat", o.getString("cmd"));
            sent.add(new String[] {o.getString("subCmd"), o.getString("msg")});
        }
        return sent;
    }

    private static List<String> reported(String what) {
        List<String> found = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDKApi")) {
            if (item.msg.startsWith(what)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    private static void login(int type) {
        // Agreement (1) must come before login so that the SDK is initialised; idling then
        // delivers the login result posted to the main looper.
        CommonPlat.initAfterAgree(1);
        CommonPlat.loginByType(type);
        idle();
    }

    @Test
    public void agreeingInitsTheSdk() {
        CommonPlat.initAfterAgree(1);
        assertEquals(1, reported("init").size());
        assertEquals(1, reported("start").size());
        assertEquals("setCache 12288", ShadowLog.getLogsForTag("BuglyLog").get(0).msg);
    }

    @Test
    public void aLoginAskedBeforeInitIsSentOnceAtInitAndOnlyIfAgreed() throws Exception {
        // A login asked for before init is held. Declining with 0 neither inits nor logs in, and
        // agreeing twice sends the login only once: one login report and one script message.
        CommonPlat.loginByType(1);
        CommonPlat.initAfterAgree(0);
        idle();
        assertTrue(reported("init").isEmpty());
        assertTrue(reported("login").isEmpty());
        CommonPlat.initAfterAgree(1);
        CommonPlat.initAfterAgree(1);
        idle();
        assertEquals(1, reported("login QQ").size());
        assertEquals(1, fromPlat().size());
    }

    @Test
    public void loginSendsTheRecordToTheScripts() throws Exception {
        login(2);
        assertEquals(1, reported("setAntiAddictGameStart").size());
        String[] sent = fromPlat().get(0);
        assertEquals("loginSus", sent[0]);
        JSONObject record = new JSONObject(sent[1]);
        // Login type 2 maps to wx, while 5, like 1, maps to qq.
        assertEquals("wx", record.getString("loginType"));
        assertEquals(0, record.getInt("flag"));
        // The record's openid is the one the SDK logged at login.
        assertTrue(reported("login WX").get(0).endsWith(record.getString("openid")));
        for (String key : new String[] {"openkey", "payToken", "pf", "pf_key"}) {
            assertFalse(record.getString(key).isEmpty());
        }
        login(5);
        assertEquals("qq", new JSONObject(fromPlat().get(1)[1]).getString("loginType"));
    }

    @Test
    public void loginFailuresAndWakeupsLogTheUserOut() throws Exception {
        UserLoginRet failed = new UserLoginRet();
        // The failed login shows a toast. Together with the two wakeups it gives two messages to
        // the scripts, and each is logoutSus.
        failed.flag = 1002;
        new YSDKCallback().OnLoginNotify(failed);
        assertEquals("QQ登录失败，请重试", ShadowToast.getTextOfLatestToast());
        WakeupRet wakeup = new WakeupRet();
        wakeup.flag = 3302;
        new YSDKCallback().OnWakeupNotify(wakeup);
        wakeup.flag = 3301;
        new YSDKCallback().OnWakeupNotify(wakeup);
        idle();
        assertEquals(2, fromPlat().size());
        for (String[] sent : fromPlat()) {
            assertEquals("logoutSus", sent[0]);
        }
    }

    @Test
    public void logoutEndsTheSdkSession() {
        login(1);
        CommonPlat.loginOut();
        // loginOut is checked through the SDK's getLoginRecord result, and a later
        // YSDKUtils.getLoginRecord must add no script message beyond the login's.
        assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));
        YSDKUtils.getLoginRecord();
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("evalString").size());
    }

    @Test
    public void roleReportDefaultsTheCreationTimeAndNeedsEveryStringKey() {
        CommonPlat.submitExtendData(ROLE);
        // Without a creation time the report carries ctime 1, and balance is -1. Dropping zoneId,
        // a required string key, sends no report at all.
        assertEquals("reportGameRoleInfo zone 7 s7 role r1 阿飞 ctime 1 level 12 balance -1",
                reported("reportGameRoleInfo").get(0));
        CommonPlat.submitExtendData(ROLE.replace("\"zoneId\":\"7\",", ""));
        assertEquals(1, reported("reportGameRoleInfo").size());
    }

    @Test
    public void paidOrderTellsTheScripts() throws Exception {
        login(1);
        YSDKApi.setPaidForTest(true);
        CommonPlat.pay(ORDER);
        idle();
        String icon = reported("recharge").get(0);
        // The order's fields reach the recharge call with isCanChange "1" as true and a non-empty
        // icon in bytes; the first script message is the login's, so paySus comes second.
        assertTrue(icon, icon.matches("recharge zone 1 value 60 canChange true icon [1-9][0-9]* bytes ext o-1"));
        assertEquals("paySus", fromPlat().get(1)[0]);
    }

    @Test
    public void unpaidExpiredAndBrokenOrders() throws Exception {
        login(1);
        // isCanChange "0" becomes canChange false; the order is not paid, so it ends with the
        // cancel toast.
        CommonPlat.pay(ORDER.replace("\"1\",\"ext\"", "\"0\",\"ext\""));
        idle();
        assertTrue(reported("recharge").get(0).contains("canChange false"));
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        CommonPlat.loginOut();
        // Paying after loginOut gives the expired-login toast and a logoutSus message; an order
        // without zoneId makes no recharge call, so the count stays at two.
        CommonPlat.pay(ORDER);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录态过期，请重新登录："));
        assertEquals("logoutSus", fromPlat().get(1)[0]);
        CommonPlat.pay("{\"saveValue\":\"60\"}");
        idle();
        assertEquals(2, reported("recharge").size());
        PayRet unknown = new PayRet();
        // payState -1 yields the unknown-result toast.
        unknown.payState = -1;
        new YSDKCallback().OnPayNotify(unknown);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户支付结果未知"));
    }

    @Test
    public void crashExtrasAreTimestampedTextAndNoData() {
        YSDKCallback callback = new YSDKCallback();
        // The crash message ends in a yyyy-MM-dd HH:mm:ss time, and no extra data is given.
        assertTrue(callback.OnCrashExtMessageNotify().matches(
                "new Upload extra crashing message for bugly on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNull(callback.OnCrashExtDataNotify());
    }

    @Test
    public void tipShowsAToast() {
        CommonPlat.tip("体力已满");
        assertEquals("体力已满", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitFinishesTheActivityAndKillsTheProcess() {
        // exsitGame both finishes the activity and kills the process, as the shadows record.
        CommonPlat.exsitGame();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void thisChannelHasNoQuitDialog() {
        // beforeQuitGame shows nothing here and quitGame returns false, which leaves the activity
        // running.
        CommonPlat.beforeQuitGame();
        assertFalse(CommonPlat.quitGame());
        assertFalse(activity.isFinishing());
    }
}
