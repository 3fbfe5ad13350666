/*
 * Checks through Robolectric which push service calls XGUtils makes, by reading back the messages
 * logged under the tag "XGPush" and comparing them in order with the expected text. Each test
 * starts from a newly set-up AppActivity, with XGUtils' static registered flag reset.
 */
package cn.ss911.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XGUtilsTest {

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // registered is static, so without this reset it would carry over from an earlier test in
        // the same run.
        ReflectionHelpers.setStaticField(XGUtils.class, "registered", false);
    }

    private static List<String> push() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XGPush")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void registeredAccountGetsAndLosesTags() {
        XGUtils.registerXG("player1");
        XGUtils.setXGPushTag("vip");
        XGUtils.delXGPushTag("vip");
        XGUtils.delAccount("player1");
        List<String> calls = push();
        assertEquals("enableDebug false", calls.get(0));
        // The token is matched as 32 hex digits because bindAccount makes it from a random UUID
        // with its dashes removed.
        assertTrue(calls.get(1).matches("bindAccount player1 token [0-9a-f]{32}"));
        assertEquals("setTag vip account player1 tags [vip]", calls.get(2));
        assertEquals("deleteTag vip account player1 tags []", calls.get(3));
        assertEquals("delAccount player1 bound null", calls.get(4));
    }

    @Test
    public void tagsBeforeABindOrAfterAFailedOneAreDropped() {
        XGUtils.setXGPushTag("early");
        XGUtils.registerXG("");
        XGUtils.setXGPushTag("early");
        XGUtils.delXGPushTag("early");
        for (String call : push()) {
            assertTrue(call, !call.contains("Tag"));
        }
    }
}
