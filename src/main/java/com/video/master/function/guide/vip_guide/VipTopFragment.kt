/*
 * Shows the VIP header. The first title gets a horizontal color gradient once it has been laid
 * out, and both titles take their text from whether the user has purchased; the second title is
 * set to 16 sp only for buyers. The first title then auto-sizes between 2 and 50 sp.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.function.edit.view.SpecifiedTextView

class VipTopFragment : VideoEditBaseFragment() {
    /**
     * Three packed color ints, spread evenly from the title's left edge to its right edge because
     * no positions are passed.
     */
    private val gradientColors = intArrayOf(-17863, -732020, -1138881)
    
    override fun onCreateView(inflater:LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View {
        return inflater.inflate(R.layout.fragment_vip_top,container,false)
    }


    override fun onViewCreated(view:View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posted so it runs after layout; before that the width is 0 and the gradient would have
        // no length. The shader is set on the paint, so the view must be redrawn for it to show.
        view.findViewById<SpecifiedTextView>(ResourceIds.vip_top_title1).post {
            // 指定渐变色（自定义）
            val gradient = LinearGradient(
                0f, 0f,
                this.view!!.findViewById<SpecifiedTextView>(ResourceIds.vip_top_title1).width.toFloat(), 0f,
                gradientColors, null, Shader.TileMode.CLAMP
            )
            // 设置着色器
            this.view!!.findViewById<SpecifiedTextView>(ResourceIds.vip_top_title1).paint.shader = gradient
            this.view!!.findViewById<SpecifiedTextView>(ResourceIds.vip_top_title1).postInvalidate()
        }

        // Any state other than NotPurchase gets the purchased texts and the fixed 16 sp second
        // title.
        if (PayFacade.getPurchaseQuery().purchaseState == PurchaseState.NotPurchase) {
            view.findViewById<SpecifiedTextView>(ResourceIds.vip_top_title1).setText(R.string.home_vip_free_no_purchase)
            view.findViewById<SpecifiedLightTextView>(ResourceIds.vipBannerTitle2).setText(R.string.vip_banner_content1)
        } else {
            view.findViewById<SpecifiedTextView>(ResourceIds.vip_top_title1).setText(R.string.home_vip_purchase)
            view.findViewById<SpecifiedLightTextView>(ResourceIds.vipBannerTitle2).setText(R.string.vip_banner_content2)
            view.findViewById<SpecifiedLightTextView>(ResourceIds.vipBannerTitle2).setTextSize(TypedValue.COMPLEX_UNIT_SP,16f)
        }
        // Applied after the text is set, so the title fits its text by stepping between 2 and 50
        // sp in 2 sp steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            view.findViewById<TextView>(ResourceIds.vip_top_title1),
            2,
            50,
            2,
            TypedValue.COMPLEX_UNIT_SP
        )

    }
}
