/*
 * Stand-in for the Cocos2d-x JavaScript bridge: there is no script engine here, so each script is
 * written to the log under the tag "evalString", where a run and a test read it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("evalString", value);
    }
}
