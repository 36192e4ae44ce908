/*
 * Shows a member's page with two tabs, each a fragment built for the member id taken from the
 * intent. Both tab labels and the first display go through showTab. showTab marks the chosen label
 * as selected and swaps the container's fragment synchronously with commitNow. The edit link opens
 * the personal info screen with a flag marking where it came from.
 */
package com.lanlatra.video.modules.user.activity

import android.content.Intent
import android.widget.TextView
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.util.unsafeLazy
import com.lanlatra.video.modules_user.R
import com.lanlatra.video.personal.page.PersonalInteractionFragment
import com.lanlatra.video.personal.page.PersonalLikeFragment
import lib.view.binding.delegate.bindView

/**
 * 个人主页: the member's interactions and liked videos, one tab at a time. "user_id" comes as a
 * String, as every caller puts it.
 */
class PersonalPageActivity : BaseActivity(R.layout.activity_personal_page) {

    /**
     * A missing or non-numeric extra gives -1, e.g. "42" → 42 and "abc" → -1. The fragments
     * receive the value unchanged.
     */
    private val memberId by unsafeLazy { intent.getStringExtra("user_id")?.toIntOrNull() ?: -1 }
    private val interactionTab: TextView by bindView(R.id.tv_tab_interaction)
    private val likeTab: TextView by bindView(R.id.tv_tab_like)

    override fun notifyCreated() {
        super.notifyCreated()
        bindBackPressView(R.id.ib_back)
        interactionTab.setOnClickListener { showTab(0) }
        likeTab.setOnClickListener { showTab(1) }
        setOnClickListenerById(R.id.tv_edit_info) {
            startActivity(Intent(this, PersonalInforActivity::class.java)
                .putExtra("personal_page_to_personal_info", true))
        }
        showTab(0)
    }

    private fun showTab(index: Int) {
        interactionTab.isSelected = index == 0
        likeTab.isSelected = index == 1
        supportFragmentManager.beginTransaction().replace(R.id.fl_container,
            if (index == 0) PersonalInteractionFragment.newInstance(memberId) else PersonalLikeFragment.newInstance(memberId)
        ).commitNow()
    }
}
