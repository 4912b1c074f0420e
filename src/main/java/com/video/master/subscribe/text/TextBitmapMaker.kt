/*
 * Renders text centered in a new bitmap. drawTextLayout builds a TextPaint, estimates how many
 * characters to lay out, wraps them in a StaticLayout and draws that in the middle of the canvas.
 * Each public method creates an ARGB_4444 bitmap of the given size and calls drawTextLayout with a
 * padding base of 50 and no character limit. Two of them pass the bitmap to
 * BitmapUtils.compressBitmap, while measureTextWidth keeps only the returned paint. The bold
 * typeface is loaded once in init and is used whenever no typeface is passed.
 */
package com.video.master.subscribe.text

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import com.video.master.application.WowApplication
import com.video.master.utils.BitmapUtils
import com.video.master.utils.DensityUtils

object TextBitmapMaker {
    private val boldTypeface: Typeface

    private fun drawTextLayout(text: CharSequence, canvas: Canvas,
                               width: Int, height: Int,
                               textSize: Int, padding: Int, maxCharCount: Int,
                               textColor: Int,
                               typeface: Typeface?,
                               mode: PorterDuff.Mode?): TextPaint {
        // align is used only as a factor in the character estimate below: 5 when width is at most
        // height, otherwise 3.
        val align = if (width <= height) 5 else 3
        // Padding is scaled by the longer edge divided by 1920 and then converted to pixels; for
        // example, base 50 on a 1080x1920 canvas stays 50.
        val padding_scaled = scaleForScreen(width, height, padding)
        val px = DensityUtils.toPixels(WowApplication.getApplication(), padding_scaled.toFloat())
        val paint = TextPaint()
        // A value of -1 for textColor or textSize keeps the TextPaint default.
        if (textColor != -1) {
            paint.setColor(textColor)
        }
        paint.setAntiAlias(true)
        if (textSize != -1) {
            paint.setTextSize(textSize.toFloat())
        }
        if (typeface != null) {
            paint.setTypeface(typeface)
        } else {
            paint.setTypeface(boldTypeface)
        }
        if (mode != null) {
            paint.setXfermode(PorterDuffXfermode(mode))
        }
        var textMaxWidth = (width - px * 2).toFloat()
        val last = paint.measureText(text.toString())
        // The estimate is length times available width times align, divided by the full measured
        // width, minus 4, then capped at the length; for example, 10 chars, 900 px, align 5 and a
        // width of 300 give 146, capped to 10.
        var maxTextNumber = (text.length * textMaxWidth * align / last).toInt() - 4
        if (text.length < maxTextNumber) {
            maxTextNumber = text.length
        }

        // A non-negative maxCharCount overrides the estimate; every caller here passes -1.
        if (maxCharCount > -1) {
            maxTextNumber = maxCharCount
        }
        // maxTextNumber and 0 is always 0, so empty text gets zero width; the next check then sets
        // the count to the length, which is also 0.
        if (TextUtils.isEmpty(text)) {
            textMaxWidth = 0.0f
            maxTextNumber = maxTextNumber and 0
        }
        if (maxTextNumber <= 0) {
            maxTextNumber = text.length
        }
        var startY = 0.0f
        var layout: StaticLayout? = null
        try {
            // Only the first maxTextNumber characters are laid out, wrapped to textMaxWidth and
            // centered line by line, and startY centers the block vertically. If construction
            // throws, the paint is returned with nothing drawn.
            layout = StaticLayout(text, 0, maxTextNumber, paint, textMaxWidth.toInt(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false)
            startY = ((height - layout!!.height) / 2).toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
            return paint
        }

        canvas.save()
        // The horizontal offset equals px, because textMaxWidth is width minus twice px; save and
        // restore keep the translation from affecting later drawing on this canvas.
        canvas.translate((width - textMaxWidth) / 2, startY)
        layout!!.draw(canvas)
        canvas.restore()

        return paint
    }

    private fun scaleForScreen(width: Int, height: Int, base: Int): Int {
        val maxEdge = if (width <= height) height else width
        return base * maxEdge / 1920
    }

    fun createTextBitmap(text: CharSequence, width: Int, height: Int, textSize: Int): Bitmap {
        val bitmap: Bitmap
        // Zero width or height returns BitmapUtils.getEmptyBitmap() without compression; a
        // negative size is not caught here and reaches Bitmap.createBitmap, which throws
        // IllegalArgumentException.
        if (width == 0 || height == 0) {
            bitmap = BitmapUtils.getEmptyBitmap()
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            val sizeTextMin = 50
            val maxCharCount = -1
            val textColor = -1
            drawTextLayout(text, canvas, width, height, textSize, sizeTextMin, maxCharCount, textColor, null, null)
            return BitmapUtils.compressBitmap(bitmap, 720, true)
        }
        return bitmap
    }

    fun createSizedTextBitmap(text: CharSequence, width: Int, height: Int, textSize: Int, color: Int): Bitmap? {
        // Unlike createTextBitmap, any non-positive size returns null here, and the caller's color
        // is applied.
        if (width <= 0 || height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        val sizeTextMin = 50
        val maxCharCount = -1
        drawTextLayout(text, canvas,
                width, height,
                textSize, sizeTextMin,
                maxCharCount, color, null, null)
        return BitmapUtils.compressBitmap(bitmap, 720, true)
    }

    fun measureTextWidth(text: CharSequence, width: Int, height: Int, textSize: Int): Float {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        val sizeTextMin = 50
        val maxCharCount = -1
        val textColor = -1
        // The bitmap exists only so drawTextLayout can configure the paint with the same size and
        // typeface. The result is the single-line width of the whole text, not the width of the
        // wrapped layout.
        val paint = drawTextLayout(text, canvas,
                width, height,
                textSize, sizeTextMin,
                maxCharCount, textColor, null, null)
        return paint.measureText(text.toString())
    }

    init {
        // This runs once, when the object is first used, so the asset font is loaded one time and
        // shared by all calls.
        boldTypeface = Typeface.create(Typeface.createFromAsset(WowApplication.getApplication().getAssets(), "Avenir-Next.ttc"), Typeface.BOLD)
    }
}
