/*
 * Configures the auth helper's login page as a centered portrait dialog, sized from the screen's
 * short side in dp. configure runs the base registration and clears overlays already on the
 * helper. It then derives the dialog width and height, and every offset below is scaled from those
 * two values. Two XML overlays add a title bar with a close button and an other-number link that
 * hands off to OneKeyLoginActivity.goToLogin. Below API 24 the button and checkbox drawables are
 * recolored in code, and a final AuthUIConfig sets sizes, colors, agreement links and resources by
 * entry name.
 */
package com.lanlatra.video.login.style;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.fxlcy.skin2.g0;
import cn.fxlcy.skin2.t;

import com.lanlatra.basic.global.GlobalConfig;
import com.lanlatra.basic.util.AppUtils;
import com.lanlatra.basic.util.DensityUtils;
import com.lanlatra.video.login.util.BaseOneKeyLoginPage;
import com.lanlatra.video.login.util.DisplayUtil;
import com.lanlatra.video.modules.user.activity.OneKeyLoginActivity;
import com.lanlatra.video.modules.user.onekey.widget.AuthFrameLayout;
import com.lanlatra.video.modules_user.R;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.util.Objects;

/**
 * 普通dialog样式，竖屏布局适配类
 */
public class DialogLoginPage extends BaseOneKeyLoginPage{

    public DialogLoginPage(Activity activity, PhoneNumberAuthHelper authHelper){
        super(activity,authHelper);
    }

    /**
     * The host activity must be a OneKeyLoginActivity; with any other activity this cast throws
     * ClassCastException when the link is tapped.
     */
    private void jumpToOtherLogin(){
        OneKeyLoginActivity loginActivity =(OneKeyLoginActivity) activity;
        loginActivity.goToLogin();
    }

    @Override
    public void configure() {
        super.configure();
        AuthFrameLayout.setContext(activity);
        // Drops XML and view overlays already registered on the shared helper, so calling
        // configure again, or after another page style, does not stack duplicates with the two
        // overlays added below.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();

        // Screen pixels divided by density, so these sizes are in dp, not pixels.
        float density = context.getResources().getDisplayMetrics().density;
        int screenHeightDP = (int) (DisplayUtil.getScreenHeight(context) / density + 0.5f);
        int screenWidthDP = (int) (DisplayUtil.getScreenWidth(context) / density + 0.5f);
        // Sorting into short and long sides makes the dialog size independent of orientation: a
        // 780x360 dp landscape screen gives shortSide 360 and longSide 780, the same as portrait.
        this.longSide = screenHeightDP;
        this.shortSide = screenWidthDP;
        if (longSide < shortSide) {
            int k = shortSide;
            shortSide = longSide;
            longSide = k;
        }

        // The width is about 68% of the short side, capped at 280 dp, and the height is width
        // times 1.0354. With a 360 dp short side: 360*0.6782 = 244.15, truncated to 244 and under
        // the cap, so the height is (int)252.6 = 252. With a 450 dp short side the width caps at
        // 280 and the height becomes 289.
        final int dialogWidth = (int) (shortSide * 0.6782f);

        final int maxWidth = 280;
        final int dialogWidthFinal = Math.min(dialogWidth, maxWidth);
        final int dialogHeightFinal = (int)(dialogWidthFinal * 1.0354f);

        //顶部关闭按钮和标题
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder().setLayout(R.layout.layout_onkey_dialog_port_titlebar, new AbstractPnsViewDelegate() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onViewCreated(View view) {
                TextView tvTitle = view.findViewById(R.id.tv_dialog_title);

                String accountName = AppUtils.getAppName(context);
                // App names longer than six characters get 18 dp of side padding on the title,
                // converted to pixels; shorter names keep the layout's padding.
                if (accountName.length() > 6) {
                    int padding = dipToPx(activity.getApplicationContext(), 18);
                    tvTitle.setPadding(padding,0,padding,0);
                }
                tvTitle.setText("登录" + accountName + "解锁更多精彩内容");

                View close = view.findViewById(R.id.spv_dialog_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes the host activity first, then closes the auth page through
                        // quitPage, which calls quitLoginPage on the helper.
                        activity.finish();
                        quitPage();
                    }
                });
            }
        }).build());

        //其他号码登录按钮
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder().setLayout(R.layout.layout_onkey_dialog_port_other_login, new AbstractPnsViewDelegate() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onViewCreated(View view) {
                View otherLogin = view.findViewById(R.id.tv_other_login);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) otherLogin.getLayoutParams();
                // Sets the link's top margin to 63% of the dialog height, given in dp and passed
                // through DensityUtils.dp2px; for a 252 dp dialog that is 158.76 dp.
                layoutParams.topMargin = DensityUtils.dp2px(activity, dialogHeightFinal * 0.63f);
                otherLogin.setOnClickListener(clickedView -> jumpToOtherLogin());

            }
        }).build());

        // This color feeds the pressed login button, the checked-box tint, the second privacy
        // color and both web view bars; the normal button state uses the value for argument 2
        // instead.
        int primaryColor = g0.k().j().c(1);
        // Only below API 24 are the login-button and checkbox drawables recolored here; on newer
        // versions the resources are used as they are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_onkey_port_dialog_login_btn);

            // The drawable must be a StateListDrawable, and the values t.c returns for 0 and 1
            // must be GradientDrawables. A null drawable or a failed cast lands in the catch, is
            // printed, and configuration continues.
            try {
                GradientDrawable normal = (GradientDrawable) t.c((StateListDrawable) Objects.requireNonNull(drawable), 0);
                normal.setColor(g0.k().j().c(2));

                GradientDrawable pressed = (GradientDrawable) t.c((StateListDrawable) drawable, 1);
                pressed.setColor(primaryColor);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            //设置协议栏选中图
            try {
                LayerDrawable p =
                        (LayerDrawable) Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.bg_cb_auto_login_port_dialog_agreement_checked_padding));
                Drawable selected = t.b(p, 0);

                // setTint exists from API 21; older versions get the same color through an SRC_IN
                // color filter, which keeps the image's shape and replaces its color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    selected.setTint(primaryColor);
                } else {
                    selected.setColorFilter(new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_IN));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Numeric sizes and offsets come from the dp dialog size. For a 244 by 252 dp dialog, the
        // number field sits at 25, the login button at 69 with width 200, and the privacy offset
        // is 17. Drawables and animations are passed by resource entry name, and the page follows
        // the orientation the host activity requested.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                //字体信息
                .setNumberSize(21) // 手机号字体大小
                .setNumFieldOffsetY((int) (dialogHeightFinal * 0.10f))
                .setNumberColor(ContextCompat.getColor(activity, R.color.colorDefaultText)) // 手机号字体颜色
                .setLogBtnOffsetY((int) (dialogHeightFinal * 0.276f))
                .setLogBtnTextSize(14)
                .setLogBtnWidth(dialogWidthFinal - 44)
                .setLogBtnHeight(40)
                .setLogBtnText(context.getString(R.string.one_click_login))
                .setLogBtnBackgroundPath(getResourceName(R.drawable.bg_onkey_port_dialog_login_btn))

                //协议信息
                .setVendorPrivacyPrefix("《") // 运营商协议名称前缀
                .setVendorPrivacySuffix("》") // 运营商协议名称后缀
                .setAppPrivacyOne("《用户协议》", GlobalConfig.getUserAgreementUrl())
                .setAppPrivacyTwo("《隐私政策》", GlobalConfig.getPrivacyPolicyUrl())
                .setAppPrivacyColor(ContextCompat.getColor(activity, R.color.colorDefaultSubText), primaryColor)
                .setPrivacyTextSize(10) // 隐私条款文字大小
                .setPrivacyMargin(18) //协议离弹框左边距调整

                .setPrivacyOffsetY_B((int) (dialogHeightFinal * 0.070d))
                .setCheckBoxHeight(21)
                .setCheckBoxWidth(21)
                .setCheckedImgPath(getResourceName(R.drawable.bg_cb_auto_login_port_dialog_agreement_checked_padding))
                .setUncheckedImgPath(getResourceName(R.drawable.bg_cb_auto_login_port_dialog_agreement_unchecked_padding))

                .setNavHidden(true)
                .setNavColor(Color.TRANSPARENT)
                .setAuthPageActIn(getResourceName(R.anim.anim_slide_bottom_up), getResourceName(R.anim.anim_slide_top_down))

                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

                .setCheckboxHidden(false)
                .setLogoHidden(true)

                //隐藏
                .setSloganHidden(true)
                .setSwitchAccHidden(true)

                // Dialog
                .setDialogWidth(dialogWidthFinal)
                .setDialogHeight(dialogHeightFinal)
                .setDialogBottom(false)

                .setScreenOrientation(activity.getRequestedOrientation())
                .setPageBackgroundPath(getResourceName(R.drawable.bg_onkey_dialog_login))

                //WebView配置
                .setWebViewStatusBarColor(primaryColor)
                .setWebNavColor(primaryColor)
                .create()
        );
    }
}
