/*
 * Fetches area names through the account presenter and shows them as a plain text list. Tapping
 * one saves its name in the key-value store and closes the screen. notifyCreated starts the
 * request, and the presenter answers through the AccountView callback onAreaList, which sets both
 * the adapter and the click handler.
 */
package com.lanlatra.video.modules.user.activity

import android.widget.ArrayAdapter
import android.widget.ListView
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.mvp.CreatePresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.video.account.contract.AccountView
import com.lanlatra.video.account.contract.PresenterBinding
import com.lanlatra.video.account.contract.UserContract
import com.lanlatra.video.modules.user.bean.AreaBean
import com.lanlatra.video.modules_user.R
import kit.storage.kv.base.local.impl.KvStore
import lib.view.binding.delegate.bindView

/**
 * 地区选择: the picked name is left under "area_name_location" for the profile screen to read.
 */
@CreatePresenter(PresenterBinding::class)
class AreaPickerActivity : BaseActivity(R.layout.activity_pick_area), AccountView {

    private val listView: ListView by bindView(R.id.lv_area)
    private val presenter: UserContract by lazyPresenter()

    override fun notifyCreated() {
        super.notifyCreated()
        bindBackPressView(R.id.ib_back)
        presenter.getAreaList()
    }

    override fun onAreaList(list: List<AreaBean>) {
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list.map { it.name })
        // The position indexes the same list the adapter was built from, in the same order. A null
        // name is stored as an empty string.
        listView.setOnItemClickListener { _, _, position, _ ->
            KvStore.putString("area_name_location", list[position].name.orEmpty())
            finish()
        }
    }
}
