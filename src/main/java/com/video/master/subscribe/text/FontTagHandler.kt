/*
 * Handles custom size and typeface tags that Html.fromHtml passes to a TagHandler, turning each
 * closed pair into a span over the text written between the two tags. Opening tags push the
 * current output length onto a stack, and closing tags pop it, so nested tags pair innermost
 * first. Size tags become an AbsoluteSizeSpan; typeface tags become a TypefaceSpan with a font
 * loaded from assets.
 */
package com.video.master.subscribe.text

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import org.xml.sax.XMLReader

class FontTagHandler(private val context: Context) : Html.TagHandler {
    private val typefaceStarts = ArrayList<Int>()
    private val sizeStarts = ArrayList<Int>()

    /**
     * Multiplies by display density and rounds half up: 18 at density 3.0 gives 54.5, truncated to
     * 54.
     */
    private fun toPixels(sp: Float): Int {
        val scale = context.getResources().getDisplayMetrics().density
        return (sp * scale + 0.5f).toInt()
    }

    override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {
        if (tag == null) {
            return
        }
        // The size test runs first, so a tag whose name contains both "size" and "typeface-" is
        // handled as a size tag.
        if (tag.lowercase().contains("size")) {
            if (opening) {
                // Each opening tag records where its span starts.
                sizeStarts.add(output!!.length)
            } else {
                // The number is the text after the last "size" in the lowercased tag, so "size18"
                // gives 18.0; a non-numeric remainder makes toFloat throw NumberFormatException.
                val matchers = tag.lowercase().split("size")
                val size = matchers.last().toFloat()
                // A span begins at the position recorded by its opening tag.
                val startIndex = sizeStarts.removeAt(sizeStarts.size - 1)
                val endIndex = output!!.length
                // For an empty range, no span is added.
                if (startIndex >= endIndex) {
                    // The start was already popped above, so the stack stays balanced even when no
                    // span is added.
                    return
                }
                output.setSpan(AbsoluteSizeSpan(toPixels(size)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else if (tag.lowercase().contains("typeface-")) {
            if (opening) {
                typefaceStarts.add(output!!.length)
            } else {
                // The asset file name is the text after the last "typeface-" in the tag as
                // written, not in its lowercased form.
                val typefaceName = tag.split("typeface-").last()
                val startIndex = typefaceStarts.removeAt(typefaceStarts.size - 1)
                val endIndex = output!!.length
                if (startIndex >= endIndex) {
                    return
                }
                // A new Typeface is loaded from assets for every closing tag; nothing here caches
                // it.
                val customFont = Typeface.createFromAsset(context.getAssets(), typefaceName)
                output.setSpan(TypefaceSpan(customFont), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
