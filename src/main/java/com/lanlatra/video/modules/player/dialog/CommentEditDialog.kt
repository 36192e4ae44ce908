/*
 * Lets the user rate a video and write a review, or edit their earlier one, and sends it to the
 * server. create builds the dialog, fills it from the review given, and then applies the score
 * passed in, which overrides the review's own score. Submitting is refused without a score. On
 * success, submitted turns true and the saved review goes to onSubmit before the dialog closes.
 * Every close releases the repository through clear.
 */
package com.lanlatra.video.modules.player.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.widget.Star
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.presenter.CommentRepository

/**
 * 点评对话框: stars and text of the user's review of a video; a comment given is edited. Submitting
 * saves it and hands the saved review to onSubmit before the dialog closes.
 */
class CommentEditDialog private constructor(
    context: Context,
    private val videoId: Int,
    private val onSubmit: (Comment) -> Unit
) : Dialog(context) {

    private val repository = CommentRepository()
    private val star: Star
    private val contentView: EditText
    /**
     * The review being edited. Its id goes with the publish call, and 0 is sent when there is no
     * review.
     */
    private var comment: Comment? = null
    /**
     * Kept in step with the star widget through its change listener; 0 counts as not rated.
     */
    private var score = 0f
    /**
     * Lets the caller tell, after the dialog closes, whether the user submitted or cancelled.
     */
    private var submitted = false

    init {
        setContentView(R.layout.dialog_comment_edit)
        star = findViewById(R.id.star)
        contentView = findViewById(R.id.et_content)
        star.setStarChangeLister { score = it }
        findViewById<View>(R.id.tv_submit).setOnClickListener { submit() }
    }

    fun isSubmitted() = submitted

    fun setComment(comment: Comment?) {
        this.comment = comment
        contentView.setText(comment?.content)
        setScore(comment?.score ?: 0f)
    }

    private fun setScore(score: Float) {
        this.score = score
        star.setMark(score)
    }

    private fun submit() {
        // A score of 0 or below means no star was picked, so nothing is sent and a toast asks for
        // a rating.
        if (score <= 0f) {
            context.showToast("请先评分")
            return
        }
        repository.call(
            repository.defaultApi.publish(videoId, score, contentView.text.toString(), comment?.id ?: 0),
            { saved ->
                submitted = true
                // A success with no body still marks the dialog submitted and closes it, but
                // onSubmit is not called.
                saved?.let(onSubmit)
                dismiss()
            },
            { context.showToast(it.message ?: "提交失败") })
    }

    /**
     * Every close, whether by submit, back press or outside touch, goes through here, so the
     * repository is cleared before the window goes.
     */
    override fun dismiss() {
        repository.clear()
        super.dismiss()
    }

    companion object {
        /**
         * Null when there is no context to show it in.
         */
        @JvmStatic
        fun create(
            context: Context?, comment: Comment?, score: Float, videoId: Int, onSubmit: (Comment) -> Unit
        ): CommentEditDialog? {
            context ?: return null
            return CommentEditDialog(context, videoId, onSubmit).apply {
                setComment(comment)
                // Runs after setComment, so the score passed in replaces the review's own score;
                // passing 0 leaves the dialog unrated even when editing.
                setScore(score)
            }
        }
    }
}

typealias ScoreDialog = CommentEditDialog
