/*
 * Binds the glitch effect list, where each row shows an effect's name, logo and a VIP badge, and
 * long pressing a row previews that effect through the fragment. The effect array starts as every
 * GlitchType, and the init block may drop three of them for some users. Each bound row gets its
 * own long-press flag, shared by a long-click listener that applies the effect and a touch
 * listener. On release or cancel, that touch listener either restores the preview or, for a plain
 * tap, reports the row's centre through checkNeedShow.
 */
package com.video.master.function.edit.glitch.ui

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.common.ui.zoom.ZoomInFrameLayout
import com.video.master.function.VipStatus
import com.video.master.function.edit.glitch.GlitchEditManager
import com.video.master.function.edit.glitch.GlitchStatistics
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.function.home.HomePageManager
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.utils.log.DebugLog
import com.video.master.utils.time.TimeFormat

import kotlin.jvm.internal.Ref

/** 故障效果列表适配器 */
internal class VideoEditGlitchAdapter(
    /** Fragment 引用 */
    private val fragment: VideoEditGlitchFragment?,
    /** Activity 引用 */
    private val activity: Activity,
) : RecyclerView.Adapter<VideoEditGlitchAdapter.GlitchViewHolder>() {
    /** 故障类型数组 */
    private var glitchTypes = GlitchType.values()
    /** 当前选中的故障特效 */
    var currentGlitch: GlitchType = GlitchType.GlitchRgb
    /** 检查是否需要显示回调 */
    lateinit var checkNeedShow: (Float) -> Unit

    init {
        if (HomePageManager.shouldShowNewCard()) {
            val notAllowedCount = VipStatus.isNotAllowedCount()
            val allowedCount = VipStatus.isAllowedCount()
            val hasDays = TimeFormat.hasPassedDays(1)
            DebugLog.warn("FunctionPrew", "是否为新版本的优先编辑用户 : $notAllowedCount , 是否为新版本的优先效果用户 ： $allowedCount , 安装时间是否超过1天 : $hasDays")
            // The effects stay when neither count flag is set or the install is older than a day;
            // for example, notAllowedCount true, allowedCount false and hasDays false reach the
            // else branch and drop the three effects.
            if (!notAllowedCount && !allowedCount || hasDays) {
                DebugLog.warn("FunctionPrew", "不屏蔽三个毛刺特效 : VHS , CRT , CGA")
            } else {
                // 新版本用户且安装未超过1天，移除VHS/CRT/CGA三个特效
                val newEffectsArr = mutableListOf<GlitchType>()
                for (value in glitchTypes) {
                    if (value != GlitchType.GlitchVaporFilter &&
                        value != GlitchType.GlitchCrt1 &&
                        value != GlitchType.GPUImageCGAColorspaceFilter
                    ) {
                        newEffectsArr.add(value)
                    }
                }
                // Runs in the constructor, before any binding, so getItemCount and positions
                // follow the filtered array.
                glitchTypes = newEffectsArr.toTypedArray()
                DebugLog.warn("FunctionPrew", "当前为新版本用户，且安装时间不超过1天，屏蔽三个毛刺特效 : VHS , CRT , CGA")
            }
        }
    }

    /** 是否锁定付费项 */
    private fun isPremiumLocked(type: GlitchType): Boolean {
        val status = PayFacade.getPurchaseQuery().purchaseState
        // An effect is locked only when it is premium and the purchase state is anything other
        // than Free, so non-premium effects never show the badge.
        return type.isPremium && status != PurchaseState.Free
    }

    /** 通知Item中间处理 */
    private fun notifyItemCentered(v: View, isSelected: Boolean) {
        // 非长按时才回调
        if (!isSelected) {
            // Passes the row's horizontal centre in parent coordinates: x 200 and width 80 give
            // 240. checkNeedShow must be assigned before the first tap, or this lateinit access
            // throws.
            checkNeedShow(v.x + v.width / 2)
        }
    }

    override fun getItemCount(): Int {
        return glitchTypes.size
    }

    override fun onBindViewHolder(holder: GlitchViewHolder, position: Int) {
        val context = holder.itemView.context
        val type = glitchTypes[position]
        val itemView = holder.itemView
        itemView.findViewById<ImageView>(R.id.vipIcon).visibility =
            if (isPremiumLocked(type)) View.VISIBLE else View.INVISIBLE
        itemView.findViewById<TextView>(R.id.name).text =
            context.getString(type.nameRes)
        val imgDrawable =
            itemView.findViewById<ImageView>(R.id.logo)
        // Disk caching is off for these logos, and the placeholder shows until each load finishes.
        Glide.with(context).load(type.logoRes)
            .apply(RequestOptions().placeholder(R.drawable.glitch_item_holder).diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(imgDrawable)
        bindItemListeners(itemView, type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GlitchViewHolder {
        val root = View.inflate(parent.context, R.layout.video_edit_glitch_filter_item, null)
        return GlitchViewHolder(root)
    }

    private fun bindItemListeners(view: View, type: GlitchType) {
        // A fresh flag on every bind marks that a long press is in progress and is shared by the
        // long-click and touch listeners below.
        val mSelectedMotionState = Ref.BooleanRef()
        mSelectedMotionState.element = false
        // Setting even an empty click listener makes the layout clickable, so it receives the
        // press sequence.
        view.findViewById<ZoomInFrameLayout>(R.id.logoLayout)
            .setOnClickListener { }

        // 长按预览特效
        view.findViewById<ZoomInFrameLayout>(R.id.logoLayout)
            .setOnLongClickListener {
                mSelectedMotionState.element = true
                currentGlitch = type
                fragment?.applyGlitch(type)
                GlitchStatistics.reportPress(view.context.getString(type.nameRes), type.id)
                false
            }

        // 抬起或取消时结束长按预览
        view.findViewById<ZoomInFrameLayout>(R.id.logoLayout)
            .setOnTouchListener { _: View, event: MotionEvent ->
                val action = event.action and MotionEvent.ACTION_MASK
                // Both release and cancel end a long-press preview, but only ACTION_UP counts as a
                // tap, so a cancelled plain touch does nothing.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    val isLongPress = mSelectedMotionState.element
                    if (isLongPress) {
                        mSelectedMotionState.element = false
                        // Playback resumes and the previewed effect is undone; premium effects
                        // also set isPremiumChange unless the subscribe style is enabled.
                        GlitchEditManager.setPlaying(true)
                        fragment?.restoreGlitchPreview()
                        if (type.isPremium) {
                            if (!SubscribeOppManager.isSubscribeStyleEnabled()) {
                                fragment?.isPremiumChange = true
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        notifyItemCentered(view, isLongPress)
                    }
                }
                // Returning false leaves the event to the view's own handling, which is what still
                // detects the long press and the click.
                false
            }

    }

    /** 内部 ViewHolder，用于绑定视图 */
    class GlitchViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
