/*
 * Feeds a horizontal carousel from a list of image paths, loading each with Glide into the item's
 * image view. It reports an effectively unbounded item count and maps each position back onto the
 * real data by modulo, so scrolling never reaches an end.
 */
package com.video.master.function.guide.vip_guide

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.video.master.R
import com.video.master.base.adapter.BaseAdapter
import com.video.master.base.adapter.BaseViewHolder

/**
 * @Description: 讲述文字特效的轮播图
 */
internal class TextIntroAdapter(context: Context, data: MutableList<String>) :
        BaseAdapter<String, BaseViewHolder>(context, R.layout.text_intro_item, data) {
    /**
     * An item count of Int.MAX_VALUE lets the list keep scrolling for as long as the auto-scroll
     * keeps moving it.
     */
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    /**
     * The path argument is not used; the image comes from mData at position modulo the size, so
     * with 3 paths, position 7 loads mData[1].
     */
    override fun convert(holder: BaseViewHolder, path: String?, position: Int) {
        val imageView = holder.getView<ImageView>(R.id.textImg)
        // Items repeat endlessly over the loaded paths
        Glide.with(mContext).load(mData[position % mData.size]).into(imageView)
    }
}
