/*
 * Shows a promotional home page with a description, two gift options, a close button and an
 * optional countdown, and forwards each tap to the hosting activity through HomeFragmentListener.
 * The activity-scoped SubscribeViewModel supplies the entrance in onViewCreated before setupViews
 * runs, so the statistics upload uses that entrance. A fragment-scoped LiveDataCountDownVM decides
 * whether the countdown is bound or hidden. After that, its LiveData keeps restarting or hiding
 * the timer for as long as the fragment's lifecycle is active.
 */
package com.video.master.subscribe.ui.home.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.video.master.R
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.common.ui.zoom.ZoomRelativeLayout
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.countdownview.CountdownView
import com.video.master.subscribe.ui.model.LiveDataCountDownVM
import com.video.master.subscribe.ui.model.SubscribeViewModel

class ThanksGivingFragment : Fragment() {

    companion object Factory {
        /**
         * Attaches an empty arguments bundle, since this page needs no parameters.
         */
        fun newInstance(): ThanksGivingFragment {
            val fragment = ThanksGivingFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds the host activity from onAttach until onDetach; clicks use a safe call, so a tap with
     * no attached host does nothing.
     */
    private var listener: HomeFragmentListener? = null

    /**
     * Placeholder entrance, replaced in onViewCreated by the value held in the activity's
     * SubscribeViewModel.
     */
    private var entrance = SubscribeEntrance.DEBUG_TOOLS

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement HomeFragmentListener fails at once, rather
        // than leaving the buttons silently inert.
        if (context is HomeFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement SubFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_thanks_giving, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        kotlin.run {
            // The view model is scoped to the activity, so it is the same instance the activity
            // and sibling fragments share, and its entrance reflects where the subscribe flow was
            // opened.
            val vmStore = ViewModelProviders.of(activity!!)
            val vm = vmStore.get(SubscribeViewModel::class.java)
            entrance = vm.entrance
        }
        setupViews()
    }

    private fun setupViews() {
        initCountDown()

        // The string resource carries HTML markup, and Html.fromHtml turns it into styled text for
        // display.
        view?.findViewById<SpecifiedLightTextView>(R.id.subscribeDescription)!!.apply {
            text = Html.fromHtml(getString(R.string.subscribe_thinks_giving))
        }
        view?.findViewById<ZoomFrameLayout>(R.id.subGiftPay)!!.apply {
            setOnClickListener {
                // Each gift option reports a fixed page index to the host: 1 for this option and 3
                // for the free one below.
                listener?.onPageSelected(1)
            }
        }
        view?.findViewById<ZoomRelativeLayout>(R.id.subGiftFree)!!.apply {
            setOnClickListener {
                listener?.onPageSelected(3)
            }
        }
        view?.findViewById<ImageView>(R.id.buttonClose)!!.apply {
            setOnClickListener {
                listener?.onClose()
            }
        }

        // Uploads one statistics record each time the view is set up, built from the first goods
        // id of the current style config and the entrance read above.
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(SubscribeStyleManager.getStyleConfig().goods1Id, entrance))
    }

    private fun initCountDown() {
        // Scoped to this fragment, so the countdown state outlives a view recreation but is not
        // shared with other fragments.
        val host = ViewModelProviders.of(this)
        val model = host.get(LiveDataCountDownVM::class.java)

        // The countdown is bound only when finished holds an explicit false and remainingTime
        // exists; a null or true finished value hides the countdown views instead.
        when (true) {
            (model.finished.value != null && model.remainingTime != null && !model.finished.value!!) -> kotlin.run {
                bindCountDown(model)
            }
            else -> run {
                hideCountDownViews()
            }
        }
    }

    private fun bindCountDown(model: LiveDataCountDownVM) {
        // Characters 0 to 16 cover "Free Trial Gift " including its trailing space, so only that
        // part becomes bold and yellow while "Expires in" stays plain.
        val title = "Free Trial Gift Expires in"
        val spannableString = SpannableString(title)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.subscriber_yellow)), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        view!!.apply {
            findViewById<CountdownView>(R.id.subCountDownTimer).visibility = View.VISIBLE
            findViewById<SpecifiedLightTextView>(R.id.subCountDownTv).text = spannableString
        }

        // Every new remaining time restarts the timer view from that value, and null emissions are
        // skipped.
        model.remainingTime.observe(this, Observer<Long> {
            if (it != null) {
                view?.findViewById<CountdownView>(R.id.subCountDownTimer)!!.start(it)
            }
        })
        // Once finished turns true, the countdown views are hidden. This is the same state
        // initCountDown produces when the countdown has already ended.
        model.finished.observe(this, Observer<Boolean> { b ->
            if (b!!) {
                hideCountDownViews()
            }
        })
    }

    private fun hideCountDownViews() {
        // Hides the label, the timer and the limited-offer text together, so no partial countdown
        // remains on screen.
        view!!.apply {
            findViewById<SpecifiedLightTextView>(R.id.subCountDownTv).visibility = View.GONE
            findViewById<CountdownView>(R.id.subCountDownTimer).visibility = View.GONE
            findViewById<SpecifiedLightTextView>(R.id.subGiftLimitedText).visibility = View.GONE
        }
    }

}
