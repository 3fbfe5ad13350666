/*
 * Game activity that, once the engine activity's own onCreate has run, hands itself to
 * HYAndroidUtils as the context.
 */
package cn.ss911.android;

import android.os.Bundle;

import cn.belrelin.lib.HYAndroidUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HYAndroidUtils.initCtx(this);
    }
}
