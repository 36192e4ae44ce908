/*
 * Each share call takes the context and the text to share, and shareMore also takes a password.
 * showShareDialog hands the chosen platform back as a SharePlatform through onShareClick.
 */
package lib.common.share.api

import android.content.Context
import com.lanlatra.bean2.SharePlatform

/**
 * The share module, looked up through ARouter. showShareDialog reports the button chosen
 * (tv_share_wx, tv_share_qq, tv_share_more, tv_share_copy_link).
 */
interface ShareService {
    fun shareWeChat(context: Context, text: String)

    fun shareQQ(context: Context, text: String)

    fun shareMore(context: Context, text: String, password: String)

    fun copyLink(context: Context, text: String)

    fun showShareDialog(context: Context, onShareClick: (SharePlatform) -> Unit)
}
