package com.video.master.function.edit.keytheme.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.content.res.Resources
import java.io.File
import java.io.FileOutputStream

/**
 * Draws a theme's title into a bitmap of a given size: the lines of the text centred, as large as
 * fits (up to the asked size), with an outline under the fill, in the theme's font file (the
 * default font when the file is not on the device).
 */
object TextBitmapRenderer {

    @JvmStatic
    fun renderText(
        text: String,
        width: Int,
        height: Int,
        textSizeDp: Int,
        outlineWidthDp: Int,
        textColor: Int,
        outlineColor: Int,
        fontPath: String?,
        writeDir: String?
    ): Bitmap {
        val density = Resources.getSystem().displayMetrics.density
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = loadTypeface(fontPath)
            textAlign = Paint.Align.CENTER
            textSize = textSizeDp * density
        }
        val lines = text.split("\n")
        // Shrinks the text until the widest line and all the lines fit.
        while (paint.textSize > 1f &&
            (lines.maxOf { paint.measureText(it) } > width || lines.size * paint.fontSpacing > height)) {
            paint.textSize = paint.textSize * 0.9f
        }
        val outline = (outlineWidthDp * density).coerceAtMost(paint.textSize / 4f)
        var baseline = (height - lines.size * paint.fontSpacing) / 2f - paint.ascent()
        for (line in lines) {
            if (outline > 0f) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = outline
                paint.color = outlineColor
                canvas.drawText(line, width / 2f, baseline, paint)
            }
            paint.style = Paint.Style.FILL
            paint.color = textColor
            canvas.drawText(line, width / 2f, baseline, paint)
            baseline += paint.fontSpacing
        }
        if (writeDir != null) {
            File(writeDir).mkdirs()
            FileOutputStream(File(writeDir, "${text.hashCode()}.png")).use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        return bitmap
    }

    @JvmStatic
    fun render(
        text: String, width: Int, height: Int, textSizeDp: Int, outlineWidthDp: Int,
        textColor: Int, outlineColor: Int, fontPath: String?, writeDir: String?
    ): Bitmap = renderText(text, width, height, textSizeDp, outlineWidthDp, textColor, outlineColor, fontPath, writeDir)

    /** White text without an outline, in the default font. */
    @JvmStatic
    fun renderTextBitmap(text: String, width: Int, height: Int): Bitmap =
        renderText(text, width, height, 50, 0, Color.WHITE, Color.WHITE, null, null)

    /**
     * Half the height that the text's lines take at the size renderTextBitmap would draw them in a
     * frame of that size: how far two sets of lines sit from the middle.
     */
    @JvmStatic
    fun measureTextOffset(text: String, width: Int, height: Int): Float {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 50 * Resources.getSystem().displayMetrics.density
        }
        val lines = text.split("\n")
        while (paint.textSize > 1f &&
            (lines.maxOf { paint.measureText(it) } > width || lines.size * paint.fontSpacing > height)) {
            paint.textSize = paint.textSize * 0.9f
        }
        return lines.size * paint.fontSpacing / 2f
    }

    private fun loadTypeface(fontPath: String?): Typeface {
        if (fontPath.isNullOrEmpty()) return Typeface.DEFAULT
        val file = File(fontPath)
        if (!file.isFile) return Typeface.DEFAULT
        return try {
            Typeface.createFromFile(file)
        } catch (e: RuntimeException) {
            Typeface.DEFAULT
        }
    }
}
