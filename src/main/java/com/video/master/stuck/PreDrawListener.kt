/*
 * Runs once before the next draw to shift a holder's VIP badge left. Its right margin is set to
 * half the gap between the width of the adapter's last-created video view and that view's card
 * width, so 1080 minus 900 gives 90.
 */
package com.video.master.stuck

import android.view.ViewTreeObserver
import android.widget.RelativeLayout

class PreDrawListener(private val holder: TemplateContentAdapter.ViewHolder, private val adapter: TemplateContentAdapter): ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // The listener removes itself first, so each one registered at bind time adjusts the
        // margin only once.
        holder.vipIcon?.viewTreeObserver?.removeOnPreDrawListener(this)
        val parent = adapter.viewHolder.videoView?.width ?: 0
        val extraWidth = parent - ( adapter.viewHolder.videoView?.cardWidth ?: 0)
        // 右边距为视图宽度与卡片宽度之差的一半
        val layoutParams = holder.vipIcon?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, 0, extraWidth / 2, 0)
        holder.vipIcon?.layoutParams = layoutParams
        // Returning false cancels this frame, so the badge is drawn only after the new margin has
        // been laid out.
        return false
    }
}
