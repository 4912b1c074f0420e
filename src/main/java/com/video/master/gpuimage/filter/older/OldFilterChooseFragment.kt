/*
 * Hosts the age filter panel: a horizontal filter list, close, confirm and backdrop controls, and
 * a subscribe banner. onCreateView only inflates the layout; the list and listeners are set up in
 * a posted runnable, so they exist only after that runs. The panel's own controls dismiss through
 * dispatchBackPressed, which hides the fragment rather than removing it, so onHiddenChanged slides
 * the banner out and back in. The banner is skipped when the host reports PurchaseState.Purchased.
 * refreshAdapter lets the host resync the highlighted row with AgeFilter's level.
 */
package com.video.master.gpuimage.filter.older

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.base.fragment.BaseFragment
import com.video.master.function.home.PoseHostView
import com.video.master.function.shot.ShootStatistics
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.SubscribeActivity

class OldFilterChooseFragment : BaseFragment(), View.OnClickListener {
  /**
   * Null until the posted setup runs, so refreshAdapter does nothing before then.
   */
  private var adapter: OldFilterChooseAdapter? = null
  private lateinit var mContentView: View
  /**
   * Host activity, used for the purchase state, the bottom layout and a context.
   */
  private var mMainActivity: PoseHostView? = null

  private fun bindListeners() {
    // Taps on the root act as the backdrop; old_choose_main also gets this listener but matches no
    // onClick branch, so its taps are absorbed instead of reaching the root.
    mContentView.setOnClickListener(this)
    requireView().findViewById<ConstraintLayout>(ResourceIds.old_choose_main).setOnClickListener(this)
    requireView().findViewById<ImageView>(ResourceIds.old_choose_close).setOnClickListener(this)
    requireView().findViewById<ImageView>(ResourceIds.old_choose_confirm).setOnClickListener(this)
    requireView().findViewById<LinearLayout>(ResourceIds.old_filter_banner).setOnClickListener(this)
    // Shown once here because onHiddenChanged does not fire for the first display.
    showBanner()
  }

  private fun initRecyclerView() {
    val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    requireView().findViewById<RecyclerView>(ResourceIds.old_choose_rv).layoutManager = layoutManager
    // Change animations are turned off so notifyItemChanged swaps the highlight without a
    // cross-fade.
    requireView().findViewById<RecyclerView>(ResourceIds.old_choose_rv).itemAnimator = DefaultItemAnimator()
    (requireView().findViewById<RecyclerView>(ResourceIds.old_choose_rv).itemAnimator as SimpleItemAnimator)
        .supportsChangeAnimations = false
    adapter = OldFilterChooseAdapter(context!!)
    requireView().findViewById<RecyclerView>(ResourceIds.old_choose_rv).adapter = adapter
  }

  fun refreshAdapter() {
    adapter?.updateSelection()
  }

  override fun dispatchBackPressed(): Boolean {
    // When already hidden, the back press goes to the base class so the host can handle it.
    if (!isVisible) return super.dispatchBackPressed()
    hideBanner()
    // Hiding keeps the fragment and its list; showing it again calls onHiddenChanged(false) and
    // the banner slides back in.
    lifecycleActivity!!.supportFragmentManager.beginTransaction().hide(this).commit()
    return true
  }

  private fun showBanner() {
    // Returns early when the view is gone or has no banner.
    if (view?.findViewById<View>(ResourceIds.old_filter_banner) == null) return
    // Subscribers get no banner animation.
    if (mMainActivity?.purchaseState == PurchaseState.Purchased) return
    // Slides down from one banner height above its place (Y from -1 to 0 of its own height).
    val animation = TranslateAnimation(
      Animation.RELATIVE_TO_SELF, 0.0f,
      Animation.RELATIVE_TO_SELF, 0.0f,
      Animation.RELATIVE_TO_SELF, -1.0f,
      Animation.RELATIVE_TO_SELF, 0.0f
    )
    animation.duration = 500
    animation.interpolator = AccelerateDecelerateInterpolator()
    animation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
        // Made visible and opaque at the start, undoing what hideBanner sets at its end.
        requireView().findViewById<View>(ResourceIds.old_filter_banner).visibility = View.VISIBLE
        (requireView().findViewById<View>(ResourceIds.old_filter_banner) as LinearLayout).alpha = 1f
      }

      override fun onAnimationEnd(animation: Animation) {
      }

      override fun onAnimationRepeat(animation: Animation) {
      }
    })
    requireView().findViewById<View>(ResourceIds.old_filter_banner).startAnimation(animation)

  }

  private fun hideBanner() {
    if (view?.findViewById<View>(ResourceIds.old_filter_banner) == null) return
    if (mMainActivity?.purchaseState == PurchaseState.Purchased) return
    // Slides up and to the left by its own size (X and Y both from 0 to -1).
    val animation = TranslateAnimation(
      Animation.RELATIVE_TO_SELF, 0.0f,
      Animation.RELATIVE_TO_SELF, -1.0f,
      Animation.RELATIVE_TO_SELF, 0.0f,
      Animation.RELATIVE_TO_SELF, -1.0f
    )
    animation.duration = 500
    animation.interpolator = AccelerateDecelerateInterpolator()
    animation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
      }

      // The banner is cleared only after the slide ends, otherwise it would vanish before moving.
      override fun onAnimationEnd(animation: Animation) {
        (requireView().findViewById<View>(ResourceIds.old_filter_banner) as LinearLayout).alpha = 0f
        requireView().findViewById<View>(ResourceIds.old_filter_banner).visibility = View.GONE
      }

      override fun onAnimationRepeat(animation: Animation) {
      }
    })
    requireView().findViewById<View>(ResourceIds.old_filter_banner).startAnimation(animation)
  }

  override fun onClick(view: View?) {
    // Close, confirm and the backdrop all dismiss the panel.
    val shouldClose = view === requireView().findViewById<View>(ResourceIds.old_choose_close) ||
        view === requireView().findViewById<View>(ResourceIds.old_choose_confirm) ||
        view === mContentView
    if (shouldClose) dispatchBackPressed()
    else if (view === requireView().findViewById<View>(ResourceIds.old_filter_banner)) {
      // A banner tap opens the subscribe screen with the AGE_CAMERA entrance and reports it; the
      // panel stays open.
      SubscribeActivity.start(mMainActivity?.context!!,SubscribeEntrance.AGE_CAMERA)
      ShootStatistics.reportOldSub()
    }
  }

  override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
    // Both animations are loaded every time; the exit one replaces the enter one when leaving.
    var animation = AnimationUtils.loadAnimation(context, R.anim.base_fragment_enter)
    val exit = AnimationUtils.loadAnimation(context, R.anim.base_fragment_exit)
    if (!enter) {
      animation = exit
      // Leaving also has the host show its bottom layout again.
      mMainActivity?.showBottomLayout()
    }
    return animation
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflated with no parent, so the XML root's layout params are not checked against the
    // container.
    mContentView = inflater.inflate(R.layout.frag_old_face_choose, null)
    mMainActivity = lifecycleActivity as PoseHostView?
    mContentView.post {
      // Runs after this view is returned, so requireView() in the setup finds it.
      initRecyclerView()
      bindListeners()
    }
    return mContentView
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    if (hidden) {
      hideBanner()
    } else {
      showBanner()
    }
  }

  /**
   * Hides the banner at once, with no animation and no purchase check; the view must exist.
   */
  fun hideBannerImmediately() {
    requireView().findViewById<View>(ResourceIds.old_filter_banner).visibility = View.GONE
  }
}
