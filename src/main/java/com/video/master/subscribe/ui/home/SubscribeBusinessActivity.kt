/*
 * Subscription screen that chooses one fragment for the container from the enterprise flag, the
 * entrance and cfgBean.plan, and passes that fragment's callbacks into SubscribeActivity's
 * purchase flow. onCreate first gives the config and entrance to SubscribeViewModel, then places
 * the fragment. The launcher entrance also plays an intro animation. onAttachFragment keeps the
 * most recently attached fragment. Back handling and pay-failure forwarding ask that fragment,
 * when it is a PurchaseListener. Plan 3 also makes the window immersive whenever it gains focus.
 */
package com.video.master.subscribe.ui.home

import android.animation.Animator
import com.video.master.utils.log.DebugLog
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.library.gppay.bean.PurchaseException
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.subscribe.ui.home.fragment.HomeFragmentListener
import com.video.master.subscribe.ui.home.fragment.PurchaseListener
import com.video.master.subscribe.ui.home.fragment.SubscribeAdvancedFragment
import com.video.master.subscribe.ui.home.fragment.SubscribeChannelFragment
import com.video.master.subscribe.ui.home.fragment.SubscribeChannelFragment2
import com.video.master.subscribe.ui.home.fragment.SubscribeEnterpriseFragment
import com.video.master.subscribe.ui.home.fragment.SubscribeFragment6
import com.video.master.subscribe.ui.home.fragment.SubscribeStyle26Fragment
import com.video.master.subscribe.ui.home.fragment.SubscribeStyle28Fragment
import com.video.master.subscribe.ui.home.fragment.ThanksGivingFragment
import com.video.master.subscribe.ui.model.SubscribeViewModel
import com.video.master.utils.LogUtils2
import com.video.master.utils.replaceFragment

class SubscribeBusinessActivity : SubscribeActivity(), HomeFragmentListener {
    /**
     * Set by onAttachFragment; it is null until a fragment attaches.
     */
    private var currentFragment: Fragment? = null
    /**
     * Only plan 3 sets this; onWindowFocusChanged checks it.
     */
    private var needsImmersiveRefresh = false
    /**
     * Time the screen was created, sent with each payByUser call from onPageSelected.
     */
    private var startTimeMillis2 = 0L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe_business)
        // The first animation plays on this activity as it enters; the second is for the one it
        // covers.
        overridePendingTransition(R.anim.video_select_enter, R.anim.empty_anim)
        startTimeMillis2 = System.currentTimeMillis()
        // Without the container in the layout, no fragment is chosen, but the animation code below
        // still runs.
        if (findViewById<View?>(ResourceIds.subFragmentContainer) != null) {
            // The values are given to the activity-scoped ViewModel before any fragment is placed,
            // so fragments that get the same ViewModel through the activity can read them.
            ViewModelProviders.of(this).get(SubscribeViewModel::class.java)
                .update(getCfgBean(), getEntrance())
            // Checks run in order: enterprise first, then the AGE_CAMERA entrance, then the plan
            // number.
            if (isEnterprise()) {
                replaceFragment(SubscribeEnterpriseFragment.create(),
                    R.id.subFragmentContainer
                )
            } else if (getEntrance() == SubscribeEntrance.AGE_CAMERA) {
                replaceFragment(SubscribeChannelFragment2.create(),
                    R.id.subFragmentContainer
                )
            } else {
                // Many plans share SubscribeChannelFragment2. A plan not listed only logs a
                // warning and leaves the container empty.
                when (getCfgBean().plan) {
                    0, 1, 2, 4, 5, 10, 12, 23 -> replaceFragment(SubscribeChannelFragment2.create(),
                        R.id.subFragmentContainer
                    )

                    3 -> {
                        // Plan 3 is the only case that turns on the immersive refresh for
                        // onWindowFocusChanged.
                        needsImmersiveRefresh = true
                        replaceFragment(ThanksGivingFragment.newInstance(),
                            R.id.subFragmentContainer
                        )
                    }

                    6 -> replaceFragment(SubscribeFragment6.create(),
                        R.id.subFragmentContainer
                    )

                    7, 8, 9, 11, 22 -> replaceFragment(SubscribeChannelFragment.newInstance(),
                        R.id.subFragmentContainer
                    )

                    15, 16, 17, 18, 19, 20, 21, 24, 25 -> replaceFragment(SubscribeChannelFragment2.create(),
                        R.id.subFragmentContainer
                    )

                    26 -> replaceFragment(SubscribeStyle26Fragment.newInstance(false, false),
                        R.id.subFragmentContainer
                    )

                    // Plans 27–30 use SubscribeAdvancedFragment, given the plan number, when
                    // getContainsAdvancePage is true. Otherwise plans 27 and 29 fall back to
                    // Style26, and plans 28 and 30 fall back to Style28.
                    27 -> if (getContainsAdvancePage()) {
                        replaceFragment(SubscribeAdvancedFragment.newInstance(27),
                            R.id.subFragmentContainer
                        )
                    } else {
                        replaceFragment(SubscribeStyle26Fragment.newInstance(false, false),
                            R.id.subFragmentContainer
                        )
                    }

                    28 -> if (getContainsAdvancePage()) {
                        replaceFragment(SubscribeAdvancedFragment.newInstance(28),
                            R.id.subFragmentContainer
                        )
                    } else {
                        replaceFragment(SubscribeStyle28Fragment.newInstance(false, false),
                            R.id.subFragmentContainer
                        )
                    }

                    29 -> if (getContainsAdvancePage()) {
                        replaceFragment(SubscribeAdvancedFragment.newInstance(29),
                            R.id.subFragmentContainer
                        )
                    } else {
                        replaceFragment(SubscribeStyle26Fragment.newInstance(false, false),
                            R.id.subFragmentContainer
                        )
                    }

                    30 -> if (getContainsAdvancePage()) {
                        replaceFragment(SubscribeAdvancedFragment.newInstance(30),
                            R.id.subFragmentContainer
                        )
                    } else {
                        replaceFragment(SubscribeStyle28Fragment.newInstance(false, false),
                            R.id.subFragmentContainer
                        )
                    }

                    else -> DebugLog.warn("Subscribe", "订阅页： 无效的样式")
                }
            }
        }
        if (getEntrance() == SubscribeEntrance.LAUNCHER) {
            // Posting to the view defers the animations until the view is attached. The container
            // then fades in over 1300 ms, while the title rises 144px and fades out and the
            // overlay fades out, both over 500 ms.
            findViewById<RelativeLayout>(ResourceIds.sub_anim_layout).post(Runnable {
                findViewById<FrameLayout>(ResourceIds.subFragmentContainer)
                    .setAlpha(0.0f)
                findViewById<FrameLayout>(ResourceIds.subFragmentContainer)
                    .animate().alpha(1.0f).setDuration(1300L).start()
                findViewById<ImageView>(ResourceIds.sub_title)
                    .animate().translationY(-144.0f).alpha(0.0f).setDuration(500L).start()
                findViewById<RelativeLayout>(ResourceIds.sub_anim_layout).animate().alpha(0.0f)
                    .setDuration(500L).start()
                findViewById<LottieAnimationView>(ResourceIds.btn_sub_bg_end).addAnimatorListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        // A view faded to alpha 0 still takes touches, so both overlay views are
                        // set to GONE once the Lottie animation ends.
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<LottieAnimationView>(ResourceIds.btn_sub_bg_end).setVisibility(
                                View.GONE
                            )
                            findViewById<RelativeLayout>(ResourceIds.sub_anim_layout).setVisibility(
                                View.GONE
                            )
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                findViewById<LottieAnimationView>(
                    ResourceIds.btn_sub_bg_end
                ).playAnimation()
            })
        } else {
            // Other entrances remove the overlay at once with no animation.
            findViewById<LottieAnimationView>(ResourceIds.btn_sub_bg_end).setVisibility(View.GONE)
            findViewById<RelativeLayout>(ResourceIds.sub_anim_layout).setVisibility(View.GONE)
        }
    }

    /**
     * Returns true when the current fragment is a PurchaseListener that can still purchase; in
     * every other case the parent decides.
     */
    override fun shouldInterceptBack(): Boolean {
        val purchaseable = currentFragment as? PurchaseListener
        if (purchaseable == null || !purchaseable.canPurchase()) {
            return super.shouldInterceptBack()
        }
        return true
    }

    /**
     * A close from the fragment reports 1, the plan and the entrance type, then calls
     * handleExit(true).
     */
    override fun onClose() {
        SubscribeReporter.reportSubClose(
            1,
            getCfgBean().plan,
            getEntrance().type
        )
        handleExit(true)
    }

    /**
     * The selected position becomes the payByUser code, sent together with the creation time.
     */
    override fun onPageSelected(position: Int) {
        payByUser(position, startTimeMillis2)
    }

    /**
     * The parent's dialog runs first; then the current fragment, if it is a PurchaseListener, is
     * told about the failure.
     */
    override fun showPayFailDialog(act: Activity, purchaseException: PurchaseException) {
        super.showPayFailDialog(act, purchaseException)
        val purchaseable = currentFragment as? PurchaseListener
        purchaseable?.onPurchaseFailed(purchaseException)
    }

    /**
     * Each fragment attached to this activity replaces the stored one, so currentFragment always
     * holds the latest.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        currentFragment = fragment
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Setting the flags again on every focus gain brings immersive mode back after another
        // window, such as a dialog, has taken focus. IMMERSIVE_STICKY needs KitKat, so older
        // versions use LOW_PROFILE in its place.
        if (needsImmersiveRefresh && hasFocus) {
            val newUiOptions =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) View.SYSTEM_UI_FLAG_VISIBLE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY else View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            window.decorView.systemUiVisibility = newUiOptions
        }
    }
}
