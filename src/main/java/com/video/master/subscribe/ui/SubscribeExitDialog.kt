/*
 * Shows a subscription exit dialog with a free-trial button, a close button and nine benefit tabs
 * that light up one after another. Taps and the first back press are reported through
 * SubscribeReporter and then passed to the caller's callbacks: payByUser for the trial button, and
 * onClose with code 1 for the close button or 2 for the back key. The dialog never dismisses
 * itself. onClose receives the instance, so the caller decides whether to close it. A restored
 * instance removes itself instead of rebuilding its view.
 */
package com.video.master.subscribe.ui

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.databinding.DialogSubscribeExitBinding
import com.video.master.language.LanguageHelper
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.utils.ContextUtils
import com.video.master.utils.DensityUtils

class SubscribeExitDialog(
    private val cfgBean: SubscribeStyleCfgBean,
    private val payByUser: () -> Unit,
    private val onClose: (Int, SubscribeExitDialog) -> Unit,
    private val entranceType: SubscribeEntrance
) : DialogFragment(), DialogInterface.OnKeyListener {

    /**
     * Fragment recreation needs a no-arg constructor. This one falls back to the current style
     * config, no-op callbacks and the ADVANCE entrance.
     */
    constructor() : this(SubscribeStyleManager.getStyleConfig(), {}, { _, _ -> },
        SubscribeEntrance.ADVANCE)

    private lateinit var binding: DialogSubscribeExitBinding

    /**
     * Tab n is selected at delay + interval × (n − 1). Tab 1 lights at 500 ms and tab 9 at 500 + 8
     * × 500 = 4500 ms.
     */
    private val delay = 500L
    private val interval = 500L

    private fun onCloseButtonClick(view: View) {
        dismissWithResult(1)
    }

    private fun onPayButtonClick(v: View) {
        onPayClicked()
    }

    private fun animateFirstItem() {
        binding.specTab1.select()
    }

    private fun animateSecondItem() {
        binding.specTab2.select()
    }

    private fun animateThirdItem() {
        binding.specTab3.select()
    }

    private fun animateFourthItem() {
        binding.specTab4.select()
    }

    private fun animateFifthItem() {
        binding.specTab5.select()
    }

    private fun animateSixthItem() {
        binding.specTab6.select()
    }

    private fun animateSeventhItem() {
        binding.specTab7.select()
    }

    private fun animateEighthItem() {
        binding.specTab8.select()
    }

    private fun animateLastItem() {
        binding.specTab9.select()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ContextUtils.onDialogActivityCreated(this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A restored instance holds only the no-arg defaults. It removes itself with a commit that
        // tolerates state loss and returns no view.
        if (savedInstanceState != null) {
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            return null
        }

        ContextUtils.onDialogCreateView(this)
        dialog?.window?.setWindowAnimations(R.style.animation_fadeDialog)
        binding = DialogSubscribeExitBinding.inflate(inflater, container, false)

        val describe = getString(R.string.subscribe_dialog_describe)
        binding.textView.text = getString(R.string.subscribe_dialog_title)
        binding.subscribeExitDesc.text = Html.fromHtml(describe)
        binding.subscribeTryItNow.text = cfgBean.exitDialogDesc
        // A non-blank small description shows the price line and raises the trial button to 52 dp.
        if (cfgBean.exitDialogDescLittle.isNotBlank()) {
            binding.exitPrice.visibility = View.VISIBLE
            binding.buttonFreeTrial.layoutParams.height =
                DensityUtils.dp2px(WowApplication.getApplication(), 52f)
            binding.exitPrice.text = cfgBean.exitDialogDescLittle
        }
        // In the Korea region the price line is shown and the button raised even when
        // exitDialogDescLittle is blank. In that case exitPrice keeps the text from the layout.
        if (SubscribeStyleManager.isKoreaRegion()) {
            binding.exitPrice.visibility = View.VISIBLE
            binding.buttonFreeTrial.layoutParams.height =
                DensityUtils.dp2px(WowApplication.getApplication(), 52f)
        }
        binding.buttonFreeTrial.setOnClickListener { view: View -> onPayButtonClick(view) }
        //关闭按钮的透明度
        binding.buttonClose.alpha =
            SubscribeStyleManager.getCloseButtonOpacity(SubscribeEntrance.LAUNCHER,
                true)
        binding.buttonClose.setOnClickListener { v ->
            onCloseButtonClick(v)
        }

        // Any language other than English replaces tab 6's label with the face-swap string.
        if (LanguageHelper.getCurrentLanguage() != "en") {
            binding.specTab6.setText(R.string.template_tab_face_swap)
        }

        scheduleAnimations()
        dialog?.setOnKeyListener(this)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if registered, so it does nothing when the event bus never registered
        // this dialog.
        EventBusHelper.unregisterIfRegistered(this)
    }

    private fun onPayClicked() {
        payByUser.invoke()
        SubscribeReporter.reportSubPopClick(cfgBean.plan, entranceType.type)
    }

    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN of a back press counts. Key repeats and ACTION_UP fall
            // through and return false.
            if (event != null && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                return handleBackPress()
            }
        }
        return false
    }

    fun handleBackPress(): Boolean {
        // Returning true consumes this key-down event; closing is left to onClose.
        dismissWithResult(2)
        return true
    }

    private fun scheduleAnimations() {
        val handler = Handler(Looper.getMainLooper())
        // All nine posts go to one main-thread handler, each 500 ms after the previous one.
        handler.postDelayed({ animateFirstItem() }, delay)
        handler.postDelayed({ animateSecondItem() }, delay + interval)
        handler.postDelayed({ animateThirdItem() }, delay + interval * 2)
        handler.postDelayed({ animateFourthItem() }, delay + interval * 3)
        handler.postDelayed({ animateFifthItem() }, delay + interval * 4)
        handler.postDelayed({ animateSixthItem() }, delay + interval * 5)
        handler.postDelayed({ animateSeventhItem() }, delay + interval * 6)
        handler.postDelayed({ animateEighthItem() }, delay + interval * 7)
        handler.postDelayed({ animateLastItem() }, delay + interval * 8)
    }

    /**
     * resultType：1 点击关闭按钮，2 返回键
     */
    private fun dismissWithResult(resultType: Int) {
        // Reports first, then passes the result code and this instance to onClose; nothing here
        // calls dismiss.
        SubscribeReporter.reportSubPopClose(resultType, cfgBean.plan, entranceType.type)
        onClose.invoke(resultType, this)
    }
}
