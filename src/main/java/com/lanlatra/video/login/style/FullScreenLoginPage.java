/*
 * Configures the auth helper's login page as a full-screen portrait page with a logo, slogan,
 * number and login button at fixed dp offsets. configure runs the base registration and installs a
 * click listener that reacts to the helper's numeric UI event codes. It then replaces any earlier
 * overlays with a single other-number view that hands off to OneKeyLoginActivity.goToLogin. Last,
 * it builds and sets the AuthUIConfig.
 */
package com.lanlatra.video.login.style;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanlatra.basic.global.GlobalConfig;
import com.lanlatra.basic.util.AppUtils;
import com.lanlatra.video.login.util.BaseOneKeyLoginPage;
import com.lanlatra.video.modules.user.activity.OneKeyLoginActivity;
import com.lanlatra.video.modules_user.R;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录全屏样式
 */

public class FullScreenLoginPage extends BaseOneKeyLoginPage{
    public FullScreenLoginPage(Activity activity, PhoneNumberAuthHelper phoneNumberAuthHelper){
        super(activity, phoneNumberAuthHelper);
    }

    /**
     * As in the dialog style, this cast requires the host activity to be a OneKeyLoginActivity.
     */
    private void jumpToOtherLogin(){
        OneKeyLoginActivity loginActivity =(OneKeyLoginActivity) activity;
        loginActivity.goToLogin();
    }

    @Override
    public void configure() {
        super.configure();
        // The extra string is parsed as JSON before dispatch. An empty or null extra leaves
        // jsonObj null, and malformed JSON becomes an empty object whose opt reads return their
        // defaults instead of throwing JSONException.
        authHelper.setUIClickListener((code,context,extra)->{
            JSONObject jsonObj;
            try {
                if (!TextUtils.isEmpty(extra)) {
                    jsonObj = new JSONObject(extra);
                } else {
                    jsonObj = null;
                }
            } catch (JSONException exception) {
                jsonObj = new JSONObject();
            }
            switch (code) {
                // Code 700000 finishes the host activity and closes the auth page; 700001, 700003
                // and 700004 only log.
                case "700000":
                    Log.e("全屏竖屏样式", "点击了授权页默认返回按钮");
                    activity.finish();
                    authHelper.quitLoginPage();
                    break;
                case "700001":
                    Log.e("全屏竖屏样式", "点击了授权页默认切换其他登录方式");
                     break;
                case "700002":
                    // optBoolean returns false when isChecked is missing, so a missing flag also
                    // shows the agreement toast, built with the page's application context.
                    boolean checkBoxIsChecked = jsonObj.optBoolean("isChecked");
                    if (!checkBoxIsChecked) {
                        Toast.makeText(this.context, R.string.agree_to_the_agreement_toast, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "700003":
                    boolean isChecked = jsonObj.optBoolean("isChecked");
                    Log.e("全屏竖屏样式", "checkbox状态变为" + isChecked);
                    break;
                case "700004":
                    String name = jsonObj.optString("name");
                    String url = jsonObj.optString("url");

                    Log.e("全屏竖屏样式", "点击协议，name: " + name + ", url: " + url);
                    break;
                default:
                    break;
            }
        });

        //将其他登录方式以自定义view的形式添加
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();

        // Registers the view under the id switch_msg with a 356 dp top margin, 60 dp past the
        // login button's offset of 296; its CustomInterface click calls jumpToOtherLogin.
        authHelper.addAuthRegistViewConfig("switch_msg",new AuthRegisterViewConfig.Builder()
                .setView(createOtherLoginView(356))
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        jumpToOtherLogin();
                    }
                })
                .build());

        // API 26 上沿用前一个界面的方向，其余版本按传感器竖屏
        int screenOrientation;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }

        // The main foreground color is shared by the web view status and nav bars and the second
        // privacy color, while the first privacy color is white.
        int webNavColor = ContextCompat.getColor(this.context, R.color.colorMainForeground);
        // Vertical offsets are fixed dp values, in order: logo 109 (75 tall, ending at 184),
        // slogan 190, number 260, login button 296. That leaves the custom other-number view at
        // 356 below them, with number and slogan text in white.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
                .setNavText(null)
                .setNavReturnImgPath(getResourceName(R.drawable.ic_backpressed_arrow_white))


                .setWebViewStatusBarColor(webNavColor)
                .setWebNavColor(webNavColor)

                .setSloganText(AppUtils.getAppLabel(this.context).toString())
                .setAppPrivacyColor(Color.WHITE, webNavColor)
                .setAppPrivacyOne("《用户协议》", GlobalConfig.getUserAgreementUrl())
                .setAppPrivacyTwo("《隐私政策》", GlobalConfig.getPrivacyPolicyUrl())

                .setSwitchAccHidden(true)
                .setLogBtnToastHidden(true)
                .setNavColor(Color.TRANSPARENT)
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

                .setLightColor(false)

                .setWebNavTextSize(20)

                .setAuthPageActIn(getResourceName(R.anim.in_activity), getResourceName(R.anim.out_activity))

                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                .setLogoImgPath(getResourceName(R.drawable.ic_launcher))
                .setLogBtnBackgroundPath(getResourceName(R.drawable.bg_btn_auto_phone_number_login))
                .setCheckedImgPath(getResourceName(R.drawable.bg_cb_auto_login_agreement_checked))
                .setUncheckedImgPath(getResourceName(R.drawable.bg_cb_auto_login_agreement_unchecked))
                .setPageBackgroundPath(getResourceName(R.drawable.bg_one_key_login_main))
                .setScreenOrientation(screenOrientation)

                .setLogBtnText(context.getString(R.string.one_click_login))

                .setNumberColor(0xffffffff)
                .setSloganTextColor(0xffffffff)
                .setSloganTextSize(19)
                .setNumberSize(19)
                .setPrivacyTextSize(13)
                .setLogoHeight(75)
                .setLogoWidth(75)
                .setLogoOffsetY(109)
                .setSloganOffsetY(190)
                .setNumFieldOffsetY(260)
                .setLogBtnOffsetY(296)
                .setWebViewStatusBarColor(webNavColor);

        // The config is built and installed last, after the click listener and the overlay are
        // registered.
        AuthUIConfig config = builder.create();
        authHelper.setAuthUIConfig(config);
    }
}
