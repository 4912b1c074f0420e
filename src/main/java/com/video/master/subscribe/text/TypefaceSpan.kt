/*
 * Applies a given Typeface to a span for both measuring and drawing, and simulates any style bits
 * the old typeface had but the new one lacks. fake is the old style AND NOT the new style: for
 * example, old BOLD_ITALIC (3) and new ITALIC (2) give 1, so only fake bold is set.
 */
package com.video.master.subscribe.text

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(private val mTypeface: Typeface) : MetricAffectingSpan() {
    private fun applyTypeface(paint: Paint) {
        val oldStyle: Int
        val old = paint.getTypeface()
        oldStyle = if (old == null) 0 else old.style
        val fake = oldStyle and mTypeface.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.setFakeBoldText(true)
        }
        if (fake and Typeface.ITALIC != 0) {
            paint.setTextSkewX(-0.25f)
        }
        paint.setTypeface(mTypeface)
    }

    override fun updateDrawState(tp: TextPaint) {
        applyTypeface(tp)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        applyTypeface(textPaint)
    }

}
