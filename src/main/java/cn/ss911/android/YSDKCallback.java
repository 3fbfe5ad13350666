/*
 * Receives YSDK results for login, wake-up, relations, crash reporting, payment and
 * anti-addiction, and turns them into toasts, dialogs and notifications to the game through
 * YSDKUtils. A login success reads the saved login record and forwards it. Nearly every failure
 * shows a toast and calls letUserLogout. Anti-addiction instructions share the static
 * mAntiAddictExecuteState flag, so only one dialog or web popup is up at a time. The flag is set
 * when a prompt opens and cleared by that prompt's button.
 */
package cn.ss911.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.tmgp.ikillerss.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Instances hold no state, so the separate instances that YSDKUtils creates for each registration
 * and each recharge all behave alike. The only shared state is the static anti-addiction flag.
 */
public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener, AntiRegisterWindowCloseListener {

    /**
     * Posts the toast to the Cocos activity's UI thread, so callers need not already be on it. The
     * message is captured as final for the Runnable.
     */
    private void showToastTips(final String msg) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Cocos2dxHelper.getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // Flag 0 is the only success path: getLoginRecord starts anti-addiction timing and
        // forwards the login record. Every other flag, listed or not, ends in letUserLogout. Each
        // listed flag except 3100 first shows a toast, and unlisted flags log out silently.
        switch (ret.flag) {
            case 0:
                //登录成功
                YSDKUtils.getLoginRecord();
                break;
            case 3100:
                YSDKUtils.letUserLogout();
                break;
            case 3101:
                showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                YSDKUtils.letUserLogout();
                break;
            case 1001:
                showToastTips("用户取消授权，请重试");
                YSDKUtils.letUserLogout();
                break;
            case 1002:
                showToastTips("QQ登录失败，请重试");
                YSDKUtils.letUserLogout();
                break;
            case 1003:
                showToastTips("QQ登录异常，请重试");
                YSDKUtils.letUserLogout();
                break;
            case 1004:
                showToastTips("手机未安装手Q，请安装后重试");
                YSDKUtils.letUserLogout();
                break;
            case 1005:
                showToastTips("手机手Q版本太低，请升级后重试");
                YSDKUtils.letUserLogout();
                break;
            case 2000:
                showToastTips("手机未安装微信，请安装后重试");
                YSDKUtils.letUserLogout();
                break;
            case 2001:
                showToastTips("手机微信版本太低，请升级后重试");
                YSDKUtils.letUserLogout();
                break;
            case 2002:
                showToastTips("用户取消授权，请重试");
                YSDKUtils.letUserLogout();
                break;
            case 2003:
                showToastTips("用户拒绝了授权，请重试");
                YSDKUtils.letUserLogout();
                break;
            case 2004:
                showToastTips("微信登录失败，请重试");
                YSDKUtils.letUserLogout();
                break;
            default:
                //登录失败
                YSDKUtils.letUserLogout();
                break;
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {

        // Flags 3302 and 3303 are ignored. Every other flag, 3301 included, calls letUserLogout,
        // so the last two branches act the same.
        if (3302 == ret.flag || 3303 == ret.flag) {
            //无需处理
        } else if (ret.flag == 3301) {
            //需要重新登录
            YSDKUtils.letUserLogout();
        } else {
            YSDKUtils.letUserLogout();
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        String userInfoRespMsg = "";
        userInfoRespMsg += "flag:" + ret.flag + "\n";
        userInfoRespMsg += "msg:" + ret.msg + "\n";
        userInfoRespMsg += "platform:" + ret.platform + "\n";

        // Only the first person of a non-empty list is described; a null or empty list skips this
        // block and keeps just the flag, msg and platform lines.
        if (ret.persons != null && ret.persons.size() > 0) {
            PersonInfo person = ret.persons.firstElement();
            StringBuilder sb = new StringBuilder();
            sb.append("UserInfoResponse json: \n");
            sb.append("nick_name: " + person.nickName + "\n");
            sb.append("open_id: " + person.openId + "\n");
            sb.append("userId: " + person.userId + "\n");
            sb.append("gender: " + person.gender + "\n");
            sb.append("picture_small: " + person.pictureSmall + "\n");
            sb.append("picture_middle: " + person.pictureMiddle + "\n");
            sb.append("picture_large: " + person.pictureLarge + "\n");
            sb.append("provice: " + person.province + "\n");
            sb.append("city: " + person.city + "\n");
            sb.append("country: " + person.country + "\n");
        }
    }

    @Override
    public String OnCrashExtMessageNotify() {
        // 添加crash时上报的额外自定义信息
        Date date = new Date();
        // The fixed text is followed by the current time in yyyy-MM-dd HH:mm:ss form.
        // SimpleDateFormat uses the device's default time zone and locale.
        String text = "new Upload extra crashing message for bugly on ";
        text = text + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        return text;
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        // 不上报自定义二进制附件
        return null;
    }

    /**
     * 游戏内购买回包
     */
    @Override
    public void OnPayNotify(PayRet ret) {
        // When ret.ret is 0, payState decides the outcome. Only 0 notifies the game through
        // paySus; 1, -1 and 2 only show a toast, and any other value does nothing.
        if (ret.ret == 0) {
            switch (ret.payState) {
                case 0:
                    //支付成功
                    YSDKUtils.paySus();
                    break;
                case 1:
                    showToastTips("取消支付");
                    break;
                case -1:
                    showToastTips("用户支付结果未知，建议查询余额：" + ret.toString());
                    break;
                case 2:
                    showToastTips("支付异常" + ret.toString());
                    break;
            }
        } else {
            // Otherwise flag decides the outcome. Only 3100 also logs the user out, and every
            // branch ends with the result written to the debug log.
            switch (ret.flag) {
                case 3100:
                    showToastTips("登录态过期，请重新登录：" + ret.toString());
                    YSDKUtils.letUserLogout();
                    break;
                case 4002:
                    showToastTips("支付失败，参数错误" + ret.toString());
                    break;
                case 4001:
                    showToastTips("取消支付");
                    break;
                default:
                    showToastTips("支付异常" + ret.toString());
                    break;

            }
            Log.d("ysdkcallback", ret.toString());
        }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        // Only results with ret equal to 0 reach executeInstruction; any other result is dropped
        // here and in onLoginLimitNotify.
        if (ret.ret == 0) {
            executeInstruction(ret);
        }
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        if (ret.ret == 0) {
            executeInstruction(ret);
        }
    }

    @Override
    public void onWindowClose() {
        showToastTips("请重新登录游戏");
    }

    /**
     * Shared by all instances. While true, an anti-addiction prompt is on screen, and new
     * instructions are dropped rather than queued, so they are neither shown nor reported.
     */
    public static boolean mAntiAddictExecuteState;

    /**
     * Dispatches on type. Type 1 shows a dialog that only closes. Type 2 shows a dialog whose
     * button always logs out. Type 3 shows a web popup that logs out on close only when modal is
     * 1. Any other type does nothing and leaves the flag as it was. Each prompt that is shown is
     * reported to YSDKApi with the current time in milliseconds.
     */
    public static void executeInstruction(final AntiAddictRet ruleMsg) {
        final int type = ruleMsg.type;// 提示类型
        final int modal = ruleMsg.modal;// 为1时关闭弹窗后退出登录
        switch (type) {
            case 1:
                // 弹框提醒
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;

                    AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity());
                    builder.setTitle(ruleMsg.title);
                    builder.setMessage(ruleMsg.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeExecuteState(false);
                        }
                    });
                    // Not cancelable, so the back key or an outside tap cannot close it. The
                    // button is the only path that clears mAntiAddictExecuteState, and closing the
                    // dialog without it would block every later instruction.
                    builder.setCancelable(false);
                    builder.show();

                    // 上报提示框弹出
                    YSDKApi.reportAntiAddictExecute(ruleMsg, System.currentTimeMillis());
                }
                break;
            case 2:
                // 弹框提醒，玩家点击确认后退出登录
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity());
                    builder.setTitle(ruleMsg.title);
                    builder.setMessage(ruleMsg.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout is signalled before the flag is cleared, whatever modal says.
                            YSDKUtils.letUserLogout();
                            changeExecuteState(false);
                        }
                    });
                    // Kept non-cancelable for the same reason as type 1: the button must run to
                    // reset the flag.
                    builder.setCancelable(false);
                    builder.show();

                    // 上报提示框弹出
                    YSDKApi.reportAntiAddictExecute(ruleMsg, System.currentTimeMillis());
                }
                break;
            case 3:
                // 网页弹窗
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;

                    // The popup layout supplies the WebView and the close button. JavaScript is
                    // enabled before the rule's URL is loaded.
                    View viewPopUp = View.inflate(Cocos2dxHelper.getActivity(), R.layout.pop_window_web_layout, null);
                    WebView webView = viewPopUp.findViewById(R.id.pop_window_webview);
                    Button closeBtn = viewPopUp.findViewById(R.id.pop_window_close);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient()); // 设置打开网址在本地webView打开
                    webView.loadUrl(ruleMsg.url);
                    // The window is a fixed 1000 by 1000 pixels, whatever the screen size.
                    final PopupWindow popupWindow = new PopupWindow(viewPopUp, 1000, 1000);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(false); // 设置是否允许在外点击消失
                    popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置开启布局的背景

                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // modal matters only in this branch. A value of 1 logs out before the
                            // popup is dismissed and the flag is cleared.
                            if (modal == 1) {
                                YSDKUtils.letUserLogout();
                            }
                            popupWindow.dismiss();
                            changeExecuteState(false);
                        }
                    });
                    popupWindow.showAtLocation(viewPopUp, Gravity.CENTER, 0, 0);

                    // 上报提示框弹出
                    YSDKApi.reportAntiAddictExecute(ruleMsg, System.currentTimeMillis());
                }
                break;
        }
    }

    /**
     * Called only from the prompt buttons to reopen the gate for the next anti-addiction
     * instruction.
     */
    private static void changeExecuteState(boolean value) {

        mAntiAddictExecuteState = value;
    }
}
