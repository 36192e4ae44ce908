/*
 * Lists the user's medals and lets the user wear one. notifyCreated asks MedalApi for both kinds,
 * and showMedals appends rows for each answer to ll_medals. The two lists therefore show in
 * whichever order the answers arrive. A wear tap calls updateMedal, and onUpdateResult sets result
 * 14 only on success before it shows the toast.
 */
package com.lanlatra.video.modules.index

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.account.contract.MedalApi
import com.lanlatra.video.account.contract.MedalListPresenter
import com.lanlatra.video.account.contract.MedalListView
import com.lanlatra.video.modules.user.bean.MedalListBean
import com.lanlatra.video.modules_index.R

/**
 * The user's medals (route /user/me_honor), both kinds. 佩戴 wears one; a worn medal answers
 * result 14, which makes the Me tab reload its medal row.
 */
@BindPresenter(MedalListPresenter::class)
class MedalActivity : BaseActivity(R.layout.activity_index_medal), MedalListView {

    private val presenter: MedalApi by lazyPresenter()

    override fun notifyCreated() {
        presenter.loadMedals(1)
        presenter.loadMedals(2)
    }

    override fun showMedals(list: BasePageBean<MedalListBean>) {
        val container = findViewById<LinearLayout>(R.id.ll_medals)
        // Rows are only appended and nothing clears the container first, so every call adds to
        // what is already shown.
        for (medal in list.list) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_index_medal, container, false)
            row.findViewById<TextView>(R.id.tv_medal_name).text = "${medal.name}  Lv.${medal.level}"
            row.findViewById<TextView>(R.id.tv_medal_wear).setOnClickListener {
                // Each listener captures its own row's medal and sends the literal 1 with that
                // medal's id, collectValue and level.
                presenter.updateMedal(1, medal.id, medal.collectValue, medal.level)
            }
            container.addView(row)
        }
    }

    override fun onUpdateResult(id: Int, value: Int, level: Int, success: Boolean) {
        if (success) setResult(14)
        showToast(if (success) "佩戴成功" else "佩戴失败")
    }
}
