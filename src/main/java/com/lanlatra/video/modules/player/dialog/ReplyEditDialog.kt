/*
 * Posts the typed text as a reply to a review. The reply's id is sent when answering another
 * reply, and 0 is sent otherwise. Blank text is refused with a toast. On success the dialog closes
 * before onSuccess runs; on failure it stays open and shows the error message.
 */
package com.lanlatra.video.modules.player.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.presenter.CommentRepository

/**
 * 回复对话框: posts a reply to the review, or to its reply replyId, then calls onSuccess.
 */
class ReplyEditDialog(
    context: Context?,
    private val comment: Comment,
    private val replyId: Int?,
    private val onSuccess: () -> Unit
) : Dialog(context!!) {

    private val repository = CommentRepository()
    private val contentView: EditText

    init {
        setContentView(R.layout.dialog_reply_edit)
        contentView = findViewById(R.id.et_content)
        findViewById<View>(R.id.tv_send).setOnClickListener { send() }
    }

    fun setHint(hint: String) {
        contentView.hint = hint
    }

    private fun send() {
        val content = contentView.text.toString()
        if (content.isBlank()) {
            context.showToast("请输入回复内容")
            return
        }
        // A null replyId becomes 0, which the request uses for a reply to the review itself.
        repository.call(repository.defaultApi.reply(comment.id, replyId ?: 0, content), {
            dismiss()
            onSuccess()
        }, { context.showToast(it.message ?: "回复失败") })
    }

    /**
     * Clears the repository on every close, including back press and outside touch, since
     * cancelling also comes through dismiss.
     */
    override fun dismiss() {
        repository.clear()
        super.dismiss()
    }
}
