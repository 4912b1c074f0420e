/*
 * A transparent dialog that fills the window and hosts an AdDelegateView for one ad position,
 * passed in its arguments. Once its view exists, it loads the cached module for that position and
 * shows it in strict mode, so no further container is launched. Closing goes through EventBus: a
 * CLOSE AdEvent for this position dismisses the dialog, while a back press or a missing ad posts
 * CLOSE itself. The closed flag lets CLOSE be posted at most once.
 */
package com.video.adsdk.view

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.Nullable
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.video.master.R
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdCore
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.engine.AdEventReporter
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AdDialogContainerFragment : DialogFragment(), DialogInterface.OnKeyListener {

    companion object Launcher {

        fun show(activity: FragmentActivity, adPosition: Int) {
            val dialog = AdDialogContainerFragment()
            val args = Bundle()
            // Read back in onViewCreated; an absent value becomes 0, which makes bindAd close at
            // once.
            args.putInt("key_target_ad_position", adPosition)
            dialog.arguments = args
            activity.supportFragmentManager.beginTransaction()
                .add(dialog, "AdDialogContainerFragment")
                .commitAllowingStateLoss()
        }

    }

    class ContainerBinding(private val root: View) {
        companion object Factory {
            fun inflate(
                inflater: LayoutInflater,
                @Nullable container: ViewGroup?
            ): ContainerBinding {
                val createdView = inflater.inflate(R.layout.fragment_full_screen_ad_wrap, container, false)
                return ContainerBinding(createdView)
            }
        }

        /**
         * Looked up once at construction, so the inflated layout must hold an AdDelegateView with
         * this id.
         */
        val adView: AdDelegateView = root.findViewById(R.id.ad_view)

        fun getRoot(): View {
            return root
        }

    }

    private lateinit var binding: ContainerBinding

    private var adPosition: Int = 0

    private val closed: AtomicBoolean = AtomicBoolean()

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        binding = ContainerBinding.inflate(inflater, container)


        getDialog()?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        getDialog()?.setOnKeyListener(this)

        // Unregistered only in onDestroy, so CLOSE events for this position are received from here
        // until destruction.
        EventBus.getDefault().register(this)

        return binding.getRoot()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getDialog()?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        getDialog()?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Only the first ACTION_DOWN of the back key closes the dialog, and closeDialog always
            // returns true, so that key press counts as handled; repeats return false.
            event.repeatCount == 0 && closeDialog()
        } else {
            false
        }
    }

    @Subscribe
    fun onAdCloseEvent(adEventBean: AdEvent) {
        if (adEventBean.adId != adPosition) {
            return
        }
        if (adEventBean.eventType != AdCore.EventType.CLOSE) {
            return
        }
        // Setting the flag before dismissing stops a later closeDialog call from posting a second
        // CLOSE.
        closed.set(true)
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, @Nullable savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Until this runs, adPosition is 0, so earlier events are compared against 0.
        adPosition = arguments?.getInt("key_target_ad_position") ?: 0
        bindAd()
    }

    private fun bindAd() {
        if (adPosition == 0) {
            closeDialog()
            return
        }
        val cachedAd = AdCacheManager.getCachedAd(adPosition)
        if (cachedAd == null) {
            closeDialog()
            return
        }
        // The cached value is cast to AdModuleInfoBean; showAd(true) renders inline without asking
        // the listener for another container.
        binding.adView.bind(adPosition, cachedAd as AdModuleInfoBean)
        binding.adView.showAd(true)
    }

    fun closeDialog(): Boolean {
        // Only the first caller posts CLOSE and dismisses; later calls just return true.
        if (closed.compareAndSet(false, true)) {
            AdEventReporter.postEvent(adPosition, AdCore.EventType.CLOSE)
            dismissAllowingStateLoss()
        }
        return true
    }
}
