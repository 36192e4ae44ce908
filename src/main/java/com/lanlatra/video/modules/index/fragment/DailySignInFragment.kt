/*
 * Shows a sign-in hint and a button whose action depends on the login state at tap time. Logged
 * in, the button routes to /common/daily_task with action 1; otherwise it calls startLogin. The
 * hint is set when the view is created and again on every global User event, both through one
 * showHint lambda.
 */
package com.lanlatra.video.modules.index.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.observeGlobalEvent
import com.lanlatra.basic.util.startLogin
import com.lanlatra.video.modules_index.R

/**
 * The Me tab's daily sign-in panel (route /common/index_me_daily_sign_in). Signing in opens the
 * daily tasks; logged out it opens login. The hint follows the User.
 */
class DailySignInFragment : com.lanlatra.basic.fragment.BaseFragment(R.layout.fragment_index_daily_sign_in) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hint = view.findViewById<TextView>(R.id.tv_sign_in_hint)
        // The lambda reads User.isLogin() each time it runs, so every call reflects the state at
        // that moment.
        val showHint = { hint.text = if (User.isLogin()) "每日签到领积分" else "登录后每日签到领积分" }
        showHint()
        // Every User event (sign-in, sign-out) rewrites the hint.
        observeGlobalEvent(User::class.java) { showHint() }
        view.findViewById<View>(R.id.tv_sign_in).setOnClickListener {
            if (User.isLogin()) {
                ARouter.getInstance().build("/common/daily_task").withInt("action", 1).navigation()
            } else {
                context.startLogin()
            }
        }
    }
}
