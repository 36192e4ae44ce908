/*
 * Shows each MomentsListBean as a row with its image and comment text, and turns a tap on that row
 * into navigation to the moments details route, carrying the whole item as a Serializable extra.
 */
package com.lanlatra.video.modules.index.t

import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.CommonRecyclerViewAdapter
import com.lanlatra.basic.adapter.CommonViewHolder
import com.lanlatra.bean.MomentsListBean
import com.lanlatra.video.modules_index.R

class MomentsAdapter : CommonRecyclerViewAdapter<MomentsListBean>() {

    companion object {
        private fun openDetails(item: MomentsListBean, view: View) {
            ARouter.getInstance().build("/community/moments_details")
                .withSerializable("moments", item)
                .navigation()
        }

    }

    override fun onBindItemViewHolder(holder: CommonViewHolder, position: Int, item: MomentsListBean) {
        holder.loadImage(R.id.image, item.imageUrl)
        holder.setText(R.id.tv_comment, item.comment)

        // A new listener is set on every bind, so a recycled row opens the item it shows now, not
        // the one it showed before.
        holder.itemView.setOnClickListener {
            openDetails(item, it)
        }
    }

    override fun getLayoutRes(viewType: Int): Int = R.layout.item_index_dynamic_cir_image
}
