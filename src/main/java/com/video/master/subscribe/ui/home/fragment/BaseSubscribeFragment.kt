/*
 * Common base for the subscription home fragments. It keeps the hosting activity as a
 * HomeFragmentListener when the activity implements that interface. It also fetches the
 * SubscribeViewModel scoped to the activity, so fragments in the same activity share one model.
 */
package com.video.master.subscribe.ui.home.fragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.library.gppay.bean.PurchaseException
import com.video.master.subscribe.ui.model.SubscribeViewModel

abstract class BaseSubscribeFragment : Fragment(), PurchaseListener {
    /**
     * Stays uninitialized when the context is not a HomeFragmentListener, so reading it in that
     * case throws.
     */
    lateinit var callback: HomeFragmentListener
    lateinit var viewModel: SubscribeViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeFragmentListener) {
            callback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(SubscribeViewModel::class.java)
    }

    /** By default the activity's own back handling decides. */
    override fun canPurchase(): Boolean = false

    open fun isAdvancedStyle(): Boolean = false

    override fun onPurchaseFailed(purchaseException: PurchaseException?) {
        // Purchase failures need no handling by default.
    }
}
