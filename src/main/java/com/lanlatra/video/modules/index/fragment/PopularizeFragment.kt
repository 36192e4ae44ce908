/*
 * Fills the invite page from two independent requests started on first resume. getPopularizeInfo
 * writes the code and count, and getInviteRecords appends one TextView per record from page 1.
 * Either failure goes to onError, and the repository is cleared in onDestroy.
 */
package com.lanlatra.video.modules.index.fragment

import android.widget.LinearLayout
import android.widget.TextView
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.video.modules.index.mvp.IndexRepository
import com.lanlatra.video.modules_index.R

/** The invite page: the user's invite code and count, and the devices invited with it. */
class PopularizeFragment : BaseFragment(R.layout.fragment_index_popularize) {

    private val repository = IndexRepository()

    override fun autoLoad() {
        repository.getPopularizeInfo(createObserver(
            onNext = {
                val info = it.data ?: return@createObserver
                requireView().findViewById<TextView>(R.id.tv_invite_code).text = "邀请码：${info.inviteCode}"
                requireView().findViewById<TextView>(R.id.tv_invite_num).text = "已邀请 ${info.inviteNum} 人"
            },
            onError = { onError(it, null) }
        ))
        // Only page 1 is asked for, and records are appended without clearing, so the list shows
        // at most that first page of 20.
        repository.getInviteRecords(1, createObserver(
            onNext = {
                val records = requireView().findViewById<LinearLayout>(R.id.ll_invite_records)
                for (record in it.data?.list.orEmpty()) {
                    records.addView(TextView(context).apply { text = "${record.deviceModel}  ${record.createdAt}" })
                }
            },
            onError = { onError(it, null) }
        ))
    }

    override fun onDestroy() {
        super.onDestroy()
        repository.clear()
    }
}
