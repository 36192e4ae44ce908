/*
 * Builds one text row per activity from index start to the end of the list, plus a close button. A
 * row tap passes the activity and a completion callback to the handler from setReportHandler. When
 * the report is answered, that callback dismisses the popup, even for a null result.
 */
package com.lanlatra.video.modules.index.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.AdActivity
import com.lanlatra.video.modules_index.R

/**
 * The promotion popup: lists the activities from start on. Tapping one reports it through the
 * report handler; the popup closes once the report is answered.
 */
class AdActivityDialog(context: Context, private val list: List<AdActivity>, private val start: Int) :
    Dialog(context) {

    private var reportHandler: ((AdActivity, (ActivityReportResult?) -> Unit) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_index_ad_activity)
        val container = findViewById<LinearLayout>(R.id.ll_activities)
        // subList throws when start is negative or past list.size; a start equal to the size gives
        // an empty popup.
        for (activity in list.subList(start, list.size)) {
            val item = LayoutInflater.from(context)
                .inflate(R.layout.item_index_ad_activity, container, false) as TextView
            item.text = activity.title
            item.setOnClickListener { report(activity) }
            container.addView(item)
        }
        findViewById<TextView>(R.id.tv_close).setOnClickListener { dismiss() }
    }

    fun setReportHandler(handler: (AdActivity, (ActivityReportResult?) -> Unit) -> Unit) {
        reportHandler = handler
    }

    private fun report(activity: AdActivity) {
        // With no handler set, a tap does nothing and the popup stays open.
        reportHandler?.invoke(activity) { dismiss() }
    }
}
