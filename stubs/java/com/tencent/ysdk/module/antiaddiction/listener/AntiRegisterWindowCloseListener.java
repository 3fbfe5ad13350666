/*
 * Stand-in for the YSDK sign-in and pay service (not rebuilt here).
 */
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
