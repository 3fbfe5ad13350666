/*
 * Stand-in for the Bugly crash report service (not rebuilt here): logs the cache size it is given.
 */
package com.tencent.bugly.opengame.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void setCache(int size) {
        Log.i("BuglyLog", "setCache " + size);
    }
}
