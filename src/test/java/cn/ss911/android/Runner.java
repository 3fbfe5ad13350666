/*
 * Drives AppActivity under Robolectric with script-style calls from -Dcalls and prints what each
 * call caused. run reads the lines, skips blank ones and # comments, and invokes each through
 * call. It then idles the main looper, and report prints only what is new since the previous
 * report. Three counters and two flags carry that state between reports, so output from one call
 * is not printed again after the next.
 */
package cn.ss911.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches AppActivity under Robolectric, then makes the calls that the game's scripts
 * make, one line each, "class method arg...", from the file named by -Dcalls (or the lines of its
 * value, split at ";"). Each is called by reflection as the engine's bridge does; a method with one
 * parameter takes the rest of the line as it is. After each call the main (GL) thread's pending work
 * runs, and the return value, each script evaluated, each log line of INFO and above, each toast
 * and each dialog are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Runner {
    /**
     * How many log items, toasts and shown dialogs have already been handled; report prints only
     * entries past these counts.
     */
    private int logs, toasts, dialogs;
    /**
     * The finishing and killed states seen at the last report, so that each change prints only
     * once.
     */
    private boolean finished, killed;

    @Test
    public void run() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("> start AppActivity");
        report(activity);
        String calls = System.getProperty("calls", "");
        // A -Dcalls value naming an existing file is read line by line; otherwise the value itself
        // is the script, split at ";". The empty default gives one empty line, which is skipped.
        List<String> lines = new File(calls).isFile()
                ? Files.readAllLines(new File(calls).toPath()) : Arrays.asList(calls.split(";"));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                Object result = call(line);
                // Idling runs the work the call posted to the main thread before the result is
                // printed; a call that throws skips it.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("  returned: " + result);
            } catch (InvocationTargetException e) {
                System.out.println("  threw: " + e.getCause());
            } catch (Exception e) {
                System.out.println("  cannot call: " + e);
            }
            report(activity);
        }
    }

    private static Object call(String line) throws Exception {
        // Splitting into at most three parts keeps the arguments together: "CommonPlat tip hello
        // world" gives rest "hello world" and args [hello, world].
        String[] parts = line.split("\\s+", 3);
        String rest = parts.length > 2 ? parts[2] : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        Method oneParam = null;
        // Static methods are searched in the class and then in its superclasses; the first one
        // whose parameter count equals the argument count and whose types all convert is invoked.
        for (Class<?> c = Class.forName(parts[0]); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(parts[1]) || !Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                m.setAccessible(true);
                if (m.getParameterCount() == args.length && convertible(m)) {
                    return m.invoke(null, convert(m.getParameterTypes(), args));
                }
                // Otherwise the first convertible one-parameter method is kept as a fallback that
                // takes the whole rest as one argument, so "CommonPlat tip hello world" calls
                // tip("hello world").
                if (m.getParameterCount() == 1 && convertible(m) && oneParam == null) {
                    oneParam = m;
                }
            }
        }
        if (oneParam == null) {
            throw new NoSuchMethodException(parts[0] + "." + parts[1] + " with " + args.length + " arguments");
        }
        return oneParam.invoke(null, convert(oneParam.getParameterTypes(), new String[] {rest}));
    }

    private static boolean convertible(Method m) {
        for (Class<?> t : m.getParameterTypes()) {
            // Only int, boolean, float and String parameters can be built from text.
            if (!Arrays.asList(int.class, boolean.class, float.class, String.class).contains(t)) {
                return false;
            }
        }
        return true;
    }

    private static Object[] convert(Class<?>[] types, String[] args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Integer.valueOf and Float.valueOf throw on bad text, which run reports as cannot
            // call, while Boolean.valueOf gives false for anything but "true" in any case.
            values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                    : types[i] == boolean.class ? Boolean.valueOf(args[i])
                    : types[i] == float.class ? Float.valueOf(args[i]) : args[i];
        }
        return values;
    }

    private void report(AppActivity activity) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        // Only log items added since the last report are looked at; those below INFO are skipped,
        // and evalString lines are shown as script.
        for (ShadowLog.LogItem item : items.subList(logs, items.size())) {
            if (item.type >= Log.INFO) {
                System.out.println("  " + ("evalString".equals(item.tag) ? "script" : "log " + item.tag) + ": " + item.msg);
            }
        }
        logs = items.size();
        // Only the latest toast's text is printed, even if several toasts were shown since the
        // last report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog d : shown.subList(dialogs, shown.size())) {
            // Each new dialog is cast to AlertDialog to read its title and message.
            System.out.println("  dialog: " + shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage());
        }
        dialogs = shown.size();
        if (activity.isFinishing() && !finished) {
            System.out.println("  activity finished");
        }
        finished = activity.isFinishing();
        if (ShadowProcess.wasKilled(android.os.Process.myPid()) && !killed) {
            System.out.println("  process killed");
        }
        killed = ShadowProcess.wasKilled(android.os.Process.myPid());
    }
}
