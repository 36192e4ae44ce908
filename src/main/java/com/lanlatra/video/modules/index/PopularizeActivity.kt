/*
 * Shows a PopularizeFragment directly in the window's content view without a layout of its own,
 * and passes activity results on to the registered ActivityResultService.
 */
package com.lanlatra.video.modules.index

import android.content.Intent
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.video.modules.index.fragment.PopularizeFragment
import feature.service.module.api.ActivityResultService

class PopularizeActivity : BaseActivity() {

    override fun notifyCreated() {
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, PopularizeFragment())
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The ?. call skips forwarding when ServiceLocator has no ActivityResultService; super
        // still runs first.
        ServiceLocator.get(ActivityResultService::class.java)?.onActivityResult(
            context,
            requestCode,
            resultCode,
            data
        )
    }
}
