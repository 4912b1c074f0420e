/*
 * Shows the VIP feature introduction page: a scroll view of intro fragments with a subscribe bar
 * that appears only while nothing has been purchased. onCreate runs setupViews, which registers a
 * scroll listener, then initFragments, which adds the fragments and binds the section views that
 * listener reads, then trackIntroShow, which starts the timer. While the user scrolls, the
 * listener keeps the deepest section reached in location and fires the VisibilityListener.
 * onDestroy uploads the close event, the time on the page and that depth, and onResume and
 * subscribe events refresh the bottom bar from PayFacade's purchase state.
 */
package com.video.master.function.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.fragment.app.FragmentManager

import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.base.activity.BaseActivity
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.VipStatus
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.guide.vip_guide.AdjustFragment
import com.video.master.function.guide.vip_guide.AdjustmentFragment
import com.video.master.function.guide.vip_guide.AdsFragment
import com.video.master.function.guide.vip_guide.FaceSwapIntroFragment
import com.video.master.function.guide.vip_guide.FilterIntroFragment
import com.video.master.function.guide.vip_guide.GlitchIntroFragment
import com.video.master.function.guide.vip_guide.HDFragment
import com.video.master.function.guide.vip_guide.MagicFragment
import com.video.master.function.guide.vip_guide.MusicFragment
import com.video.master.function.guide.vip_guide.StickerIntroFragment
import com.video.master.function.guide.vip_guide.TextIntroFragment
import com.video.master.function.guide.vip_guide.ThemeStyleIntroFragment
import com.video.master.function.guide.vip_guide.VipTopFragment
import com.video.master.function.guide.vip_guide.WaterMarkFragment
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.ui.SubscribeActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Vip介绍页
 */
class VipIntroduce : BaseActivity(), View.OnClickListener {
    /**
     * Its drawing rect is the visible window that the scroll listener compares with each section's
     * hit rect.
     */
    private lateinit var scrollView: ScrollView
    /**
     * Subscribe bar: clicking it opens SubscribeActivity, and updateBottomVisibility shows it only
     * while the purchase state is NotPurchase.
     */
    private lateinit var bottomView: View
    private lateinit var mFragmentManager: FragmentManager
    /**
     * These section fields are bound by initFragments to different container ids depending on the
     * branch, and the scroll listener reads them, so they must be assigned before the first scroll
     * callback.
     */
    private lateinit var videoView: View
    /**
     * In both branches this points at the same container as adjustView.
     */
    private lateinit var videoSpeedView: View
    private lateinit var glitchView: View
    private lateinit var waterMarkView: View
    private lateinit var adjustView: View
    private lateinit var magicView: View
    private lateinit var hdView: View
    private lateinit var filterView: View
    private lateinit var textView: View
    private lateinit var stickerView: View
    private lateinit var musicView: View
    /**
     * Single optional callback, null until setListener is called; it gets onVisible/onHidden as
     * the tracked video section enters or leaves the visible window.
     */
    private var listener: VisibilityListener? = null

    // 开始的时间
    private var startTime = 0L

    // 已滚动到的最远位置
    private var location = 1

    private lateinit var scrollLayout: LinearLayout

    /**
     * The order matters: setupViews installs a listener that dereferences lateinit section views,
     * and only initFragments assigns them, so both must finish here before any scroll event
     * arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduce_vip)
        overridePendingTransition(R.anim.video_select_enter, R.anim.empty_anim)
        mFragmentManager = supportFragmentManager
        supportFragmentManager.beginTransaction()
        // Subscribes to SubscribeRequest events for onEvent; onDestroy undoes this with
        // unregisterIfRegistered.
        EventBusHelper.register(this)
        setupViews()
        initFragments()
        trackIntroShow()
    }

    override fun onDestroy() {
        super.onDestroy()
        StatisticsTools.upload(StatisticsEvent("c000_intro_close"))
        val statisticsEvent = StatisticsEvent("c000_intro_show_time")
        // startTime is reused to hold elapsed milliseconds; for example, opened at 10_000 and
        // destroyed at 73_500 gives 63_500, reported as "63" because the integer division drops
        // the remainder.
        startTime = System.currentTimeMillis() - startTime
        statisticsEvent.value = (startTime / 1000).toString() + ""
        val statisticsEvent2 = StatisticsEvent("c000_intro_location")
        statisticsEvent2.value = location.toString() + ""
        // Only NotPurchase yields status "2" here, whereas trackIntroShow keys on Purchased for
        // "1", so the two checks are phrased from opposite states.
        if (PayFacade.getPurchaseQuery().purchaseState == PurchaseState.NotPurchase) {
            statisticsEvent2.status = "2"
            statisticsEvent.status = "2"
        } else {
            statisticsEvent2.status = "1"
            statisticsEvent.status = "1"
        }
        StatisticsTools.upload(statisticsEvent)
        StatisticsTools.upload(statisticsEvent2)
        EventBusHelper.unregisterIfRegistered(this)
    }

    /**
     * finish comes first and the exit animation is overridden right after it, pairing with the
     * enter animation set in onCreate; the back button in onClick repeats the same two steps.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, R.anim.video_select_exit)
    }

    /**
     * Dispatches by view id: the bottom bar logs a click and opens the subscription page tagged
     * with the VIP_INTRODUCE entrance, and the back button closes the page.
     */
    override fun onClick(view: View?) {
        if (view!!.id == R.id.bottom_layout) {
            //去内购页面
            StatisticsTools.upload(StatisticsEvent("c000_sub_intro_cli"))
            SubscribeActivity.start(this@VipIntroduce, SubscribeEntrance.VIP_INTRODUCE)
        } else if (view.id == R.id.vip_back_btn) {
            finish()
            overridePendingTransition(0, R.anim.video_select_exit)
        }
    }

    /**
     * Replaces any earlier listener, so only one receiver gets visibility callbacks.
     */
    fun setListener(listener: VisibilityListener) {
        this.listener = listener
    }

    fun trackIntroShow() {
        // Reads the "user_from" extra that createIntent stores. With no extras the bundle is null
        // and the value becomes the text "null"; with extras but no such key, getInt gives 0.
        val bundle = intent.extras
        val statisticsEvent = StatisticsEvent("f000_intro_show")
        statisticsEvent.value = bundle?.getInt("user_from").toString() + ""
        if (PayFacade.getPurchaseQuery().purchaseState == PurchaseState.Purchased) {
            statisticsEvent.status = "1"
        } else {
            statisticsEvent.status = "2"
        }
        StatisticsTools.upload(statisticsEvent)
        // The timer starts only after views and fragment transactions are set up, so onDestroy
        // measures time from this point.
        startTime = System.currentTimeMillis()
    }

    interface VisibilityListener {
        /**
         * 当可见时触发
         */
        fun onVisible()

        /**
         * 当隐藏时触发
         */
        fun onHidden()
    }

    // 检查购买状态，进行布局等更新
    override fun onResume() {
        // Re-checks the purchase state each time the page returns to the front, for example after
        // coming back from SubscribeActivity.
        super.onResume()
        updateBottomVisibility()
    }

    /**
     * 初始化控件
     */
    fun setupViews() {
        scrollView = findViewById(R.id.scroll_view)
        scrollLayout = findViewById(R.id.scroll_layout)
        bottomView = findViewById(R.id.bottom_layout)
        AdsFragment()
        // Starts as true, so the first scroll with the video section off-screen fires onHidden,
        // and onVisible fires only after a hide has happened.
        var isVisible = true
        scrollView.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                val bottomRect = Rect()
                videoView.getHitRect(bottomRect)
                // This second call overwrites bottomRect, so the intersection test below uses
                // videoSpeedView's bounds.
                videoSpeedView.getHitRect(bottomRect)
                val scrollBounds = Rect()
                // The drawing rect is the scroll view's visible area shifted by its scroll offset.
                scrollView.getDrawingRect(scrollBounds)
                if (Rect.intersects(scrollBounds, bottomRect)) {
                    if (!isVisible) {
                        isVisible = true
                        if (listener != null) {
                            listener!!.onVisible()
                        }
                    }
                    if (location < 1) {
                        location = 1
                    }
                } else if (isVisible) {
                    isVisible = false
                    if (listener != null) {
                        listener!!.onHidden()
                    }
                }
                val glitchRect = Rect()
                glitchView.getHitRect(glitchRect)
                val markRect = Rect()
                waterMarkView.getHitRect(markRect)
                val adjustRect = Rect()
                adjustView.getHitRect(adjustRect)
                val hdRect = Rect()
                hdView.getHitRect(hdRect)
                val magicRect = Rect()
                magicView.getHitRect(magicRect)
                val musicRect = Rect()
                musicView.getHitRect(musicRect)
                val filterRect = Rect()
                filterView.getHitRect(filterRect)
                val textRect = Rect()
                textView.getHitRect(textRect)
                val stickerRect = Rect()
                stickerView.getHitRect(stickerRect)

                // location only grows, and in each event the first section in this chain whose
                // number is above location sets it. Example: with location 2 and both the glitch
                // and watermark sections on screen, the glitch test fails (2 < 2 is false) and the
                // watermark test sets 3. A fast fling that shows only the HD section jumps
                // straight to 5. Numbers name sections, not screen order: in the second layout
                // magic sits above watermark yet counts as 6.
                if (Rect.intersects(scrollBounds, glitchRect) && location < 2) {
                    location = 2
                } else if (Rect.intersects(scrollBounds, markRect) && location < 3) {
                    location = 3
                } else if (Rect.intersects(scrollBounds, adjustRect) && location < 4) {
                    location = 4
                } else if (Rect.intersects(scrollBounds, hdRect) && location < 5) {
                    location = 5
                } else if (Rect.intersects(scrollBounds, magicRect) && location < 6) {
                    location = 6
                } else if (Rect.intersects(scrollBounds, musicRect) && location < 7) {
                    location = 7
                } else if (Rect.intersects(scrollBounds, filterRect) && location < 8) {
                    location = 8
                } else if (Rect.intersects(scrollBounds, textRect) && location < 9) {
                    location = 9
                } else if (Rect.intersects(scrollBounds, stickerRect) && location < 10) {
                    location = 10
                }
            }
        })
        bottomView.setOnClickListener(this)
        val imageView = findViewById<ZoomFrameLayout>(ResourceIds.vip_back_btn)
        imageView.setOnClickListener(this)
        // The "59" statistics entry, with the current style's goods ids, is uploaded only for
        // users who have not purchased.
        if (PayFacade.getPurchaseQuery().purchaseState == PurchaseState.NotPurchase) {
            StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(SubscribeStyleManager.getStyleConfig().goodsIds, SubscribeEntrance.VIP_INTRODUCE))
        }
        AppCore.getInstance().prefs.putInt("key_vip_page_should_show", 2)
        val languageCode = AppCore.getInstance().languageManager.getAppLanguage()
        // A substring match, so any language code containing "pt_BR" gets a 15 sp bottom text size.
        if (languageCode.contains(VipIntroduce.languageCode)) {
            val textView = findViewById<SpecifiedBoldTextView>(ResourceIds.vipPageBottomText)
            textView.setTextSize(15f)
        }
    }

    /**
     * 依据条件初始化不同顺序的介绍Fragment及对应视图
     */
    fun initFragments() {
        // VipStatus.lacksAllowedCount() picks one of two section orders. Each fragment is added in
        // its own transaction, committed with state loss allowed, into a container that already
        // exists in the layout, so the findViewById lookups below do not wait for the commits.
        if (VipStatus.lacksAllowedCount()) {
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag1, VipTopFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_face_swap, FaceSwapIntroFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag2, ThemeStyleIntroFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag3, GlitchIntroFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag4, WaterMarkFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag5, AdjustmentFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag6, HDFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag7, MagicFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag8, MusicFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag9, FilterIntroFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag10, TextIntroFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag11, StickerIntroFragment()).commitAllowingStateLoss()
            // In this order the tracked video section is the ThemeStyle container, and the
            // adjustment container serves both videoSpeedView and adjustView.
            videoView = findViewById(R.id.vip_page_frag2)
            videoSpeedView = findViewById(R.id.vip_page_frag5)
            glitchView = findViewById(R.id.vip_page_frag3)
            waterMarkView = findViewById(R.id.vip_page_frag4)
            adjustView = findViewById(R.id.vip_page_frag5)
            hdView = findViewById(R.id.vip_page_frag6)
            magicView = findViewById(R.id.vip_page_frag7)
            musicView = findViewById(R.id.vip_page_frag8)
            filterView = findViewById(R.id.vip_page_frag9)
            textView = findViewById(R.id.vip_page_frag10)
            stickerView = findViewById(R.id.vip_page_frag11)
        } else {
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag1, VipTopFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_face_swap, FaceSwapIntroFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag2, GlitchIntroFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag3, MagicFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag4, WaterMarkFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag5, HDFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag6, ThemeStyleIntroFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag7, MusicFragment()).commitAllowingStateLoss()
            //5.0以下使用AdjustFragment
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mFragmentManager.beginTransaction().add(R.id.vip_page_frag8, AdjustFragment()).commitAllowingStateLoss()
            } else {
                mFragmentManager.beginTransaction().add(R.id.vip_page_frag8, AdjustmentFragment()).commitAllowingStateLoss()
            }
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag9, FilterIntroFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag10, TextIntroFragment()).commitAllowingStateLoss()
            mFragmentManager.beginTransaction().add(R.id.vip_page_frag11, StickerIntroFragment()).commitAllowingStateLoss()
            // Across both branches each field points at the container of the same fragment type,
            // for example glitchView always at GlitchIntroFragment's container, so each location
            // number keeps its meaning whichever order was used.
            glitchView = findViewById(R.id.vip_page_frag2)
            magicView = findViewById(R.id.vip_page_frag3)
            waterMarkView = findViewById(R.id.vip_page_frag4)
            hdView = findViewById(R.id.vip_page_frag5)
            videoView = findViewById(R.id.vip_page_frag6)
            videoSpeedView = findViewById(R.id.vip_page_frag8)
            musicView = findViewById(R.id.vip_page_frag7)
            adjustView = findViewById(R.id.vip_page_frag8)
            filterView = findViewById(R.id.vip_page_frag9)
            textView = findViewById(R.id.vip_page_frag10)
            stickerView = findViewById(R.id.vip_page_frag11)
        }
    }

    /**
     * 依据内购状态更新底部视图
     */
    fun updateBottomVisibility() {
        // Any state other than NotPurchase hides the bar. This needs bottomView, which setupViews
        // assigns in onCreate before onResume or any event can call it.
        if (PayFacade.getPurchaseQuery().purchaseState == PurchaseState.NotPurchase) {
            bottomView.visibility = View.VISIBLE
        } else {
            bottomView.visibility = View.GONE
        }
    }

    // 收到订阅相关事件后更新底部视图
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(purchaseEvent: SubscribeRequest) {
        // EventBus delivers this on the main thread, so touching the view is allowed; the event's
        // contents are ignored, and the purchase state is read again instead.
        updateBottomVisibility()
    }

    companion object {
        // 本地化代码
        private val languageCode = "pt_BR"

        // 用于访问页面的意图
        fun createIntent(context: Context, from: Int): Intent {
            // Builds the intent used to open this page; `from` is stored as "user_from" and later
            // reported by trackIntroShow.
            val res = Intent(context, VipIntroduce::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the application, so the flag is added only in that
            // case.
            if (context !is Activity) {
                res.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            res.putExtra("user_from", from)
            return res
        }
    }
}
