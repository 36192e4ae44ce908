/*
 * Hosts a DynamicFragment in the fl_container view of this screen's layout, handing it a "from"
 * argument set to "activity".
 */
package com.lanlatra.video.modules.index

import android.os.Bundle
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.video.modules.index.fragment.DynamicFragment
import com.lanlatra.video.modules_index.R

class DynamicActivity : BaseActivity(R.layout.activitiy_dynamic) {

    override fun notifyCreated() {
        // replace rather than add, so a repeated notifyCreated still leaves one fragment in the
        // container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, DynamicFragment().apply {
                arguments = Bundle().apply {
                    putString("from", "activity")
                }
            })
            .commit()
    }
}
