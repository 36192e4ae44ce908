/*
 * Holds the state shared by the one-key login page styles and picks a style from an integer.
 * Subclasses override configure, call the base version first, and use the helpers here to convert
 * dp to pixels, build an other-number view, and turn resource ids into entry names for the auth UI
 * config.
 */
package com.lanlatra.video.login.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import com.lanlatra.basic.util.DensityUtils;
import com.lanlatra.video.login.style.DialogLoginPage;
import com.lanlatra.video.login.style.FullScreenLoginPage;
import com.lanlatra.video.modules_user.R;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 *用于根据不同提供不同的一键登录样式
 */
public abstract class BaseOneKeyLoginPage {

    public Activity activity;
    public PhoneNumberAuthHelper authHelper;
    public Context context;

    /**
     * Filled in dp by DialogLoginPage.configure; they stay 0 until a subclass sets them.
     */
    public int shortSide; //短边
    public int longSide;//长边

    public BaseOneKeyLoginPage(Activity activity, PhoneNumberAuthHelper authHelper) {
        this.activity = activity;
        // context is the application context, while activity stays the host; code below uses
        // activity for new views and context for resources.
        this.context = activity.getApplicationContext();
        this.authHelper = authHelper;
    }

    /**
     * Style 0 gives the full-screen page and 2 the dialog; 1 and any other value return null, so
     * callers must check before calling configure.
     */
    public static BaseOneKeyLoginPage create(int style,Activity activity, PhoneNumberAuthHelper authHelper){
        switch (style){
            case 0:
                return new FullScreenLoginPage(activity,authHelper);
            case 1:
                return null;
            case 2:
                return new DialogLoginPage(activity,authHelper);
            default:
                return null;
        }

    }

    /**
     * Registers this page with LoginAuthLifecycleManager using the host activity; both subclasses
     * call this before touching the helper.
     */
    public void configure() {
        LoginAuthLifecycleManager.register(activity, this);
    }

    protected int dipToPx(Context context, float dip) {
        return DensityUtils.dp2px(context, dip);
    }

    public void quitPage() {
        this.authHelper.quitLoginPage();
    }

    protected View createOtherLoginView(int topMargin) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);


        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.other_number_login);
        textView.setTextColor(ContextCompat.getColorStateList(context, R.color.color_btn_white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        linearLayout.addView(textView);

        // The container is 50 dp tall with wrap-content width and is centered horizontally by a
        // RelativeLayout rule; topMargin is given in dp and passed through dipToPx.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dipToPx(activity, 50));
        layoutParams.setMargins(0, dipToPx(context, topMargin), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        linearLayout.setLayoutParams(layoutParams);

        return linearLayout;
    }

    private static final SparseArrayCompat<String> resourceNameCache = new SparseArrayCompat<>();

    protected String getResourceName(int resourceId) {
        // The static cache is shared by every page instance, so each id is resolved once. A miss
        // asks Resources.getResourceEntryName, which returns just the entry part:
        // R.drawable.ic_launcher yields ic_launcher.
        String name = resourceNameCache.get(resourceId);
        if (name == null) {
            name = context.getResources().getResourceEntryName(resourceId);
            resourceNameCache.put(resourceId, name);
        }
        return name;
    }
}
