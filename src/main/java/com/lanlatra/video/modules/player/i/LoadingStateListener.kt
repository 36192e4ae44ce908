/*
 * Lets a page hand its video detail to its tabs through bindVideoDetail and reach each tab as a
 * Fragment through asFragment.
 */
package com.lanlatra.video.modules.player.i

import androidx.fragment.app.Fragment
import com.lanlatra.bean2.IVideoDetail

/**
 * A part of a video detail page (a tab) that waits for the page's video detail.
 */
interface LoadingStateListener {
    fun asFragment(): Fragment

    fun bindVideoDetail(detail: IVideoDetail)
}
