/*
 * Draws the text as vertical columns running right to left when vertical is set, and otherwise
 * leaves drawing to the normal TextView. On each draw, layoutAll walks the text and splits it into
 * runs by script: Cyrillic, Thai or Devanagari blocks, ASCII letters, other letters, punctuation,
 * and everything else. Each run goes to a layout method that places it in the current column and
 * stores a TextSnippet. These methods share cursorY, columnIndex and charIndex as one cursor, and
 * they start a new column to the left once a snippet would pass the view height. drawColumns then
 * draws the stored snippets, either upright or rotated 90 degrees.
 */
package com.video.master.function.edit.text.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class VerticalTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:
        Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * layoutAll sends these characters to layoutSymbol, so they are drawn rotated and advance by
     * symbolHeight; the space advances by its own measured width instead.
     */
    private val punctuation =
        setOf(',', '.', '/', '<', '>', '?', ' ', '!', '{', '}', '，', '。', '？', '《', '》', '[', ']')
    /**
     * Has no setter logic, so a change shows only on the next onDraw.
     */
    var vertical: Boolean = false

    // 每一次画都需要清空一次
    private val columns = arrayListOf<TextLine>()
    /**
     * Vertical position where the next snippet starts in the current column; layoutAll resets it
     * to paddingTop.
     */
    private var cursorY = 0F
    private var columnIndex = 0
    /**
     * Index of the next character to lay out; every branch in layoutAll must advance it, or the
     * loop never ends.
     */
    private var charIndex = 0
    /**
     * Reused on each draw by layoutCjkRun to build the run string.
     */
    private val textBuilder = StringBuilder()
    private val textCoords: FloatArray = floatArrayOf(0f, 0f)

    init {
        setTextColor(Color.WHITE)
    }

    /**
     * Width of the ideographic full stop in the current paint; used as the vertical advance for
     * punctuation.
     */
    private val symbolHeight: Float
        get() = paint.measureText("。")

    /**
     * Font line height grown by letterSpacing, e.g. ascent -40 and descent 10 give 50, and a
     * spacing of 0.1 makes it 55.
     */
    private val textHeight: Float
        get() = (paint.fontMetrics.descent - paint.fontMetrics.ascent).let {
            it + it * letterSpacing
        }

    private val textWidth: Float
        get() = paint.measureText("正")

    /**
     * Types 0 and 2 are drawn rotated 90 degrees about (x, y), and type 1 is drawn upright; end is
     * cursorY after the snippet, and drawColumns reads it as the column length; width and height
     * are not stored.
     */
    class TextSnippet(
        val type: Int,
        val x: Float,
        val y: Float,
        width: Float,
        height: Float,
        val text: String,
        val end: Float,
    )

    /**
     * Only snippets is kept; lineIndex and lineOffset are accepted and dropped.
     */
    class TextLine(
        lineIndex: Int,
        lineOffset: Float,
        val snippets: ArrayList<TextSnippet>,
    )

    /**
     * When columnIndex is not a valid index, a new TextLine is appended at the end of columns, and
     * the snippet goes there.
     */
    private fun addSnippet(snippet: TextSnippet) {
        val l: TextLine
        if (columnIndex in columns.indices) {
            l = columns[columnIndex]
        } else {
            l = TextLine(0, 0f, arrayListOf())
            columns.add(l)
        }
        l.snippets.add(snippet)
    }

    /**
     * Columns step left by lineHeight from the right padding edge, e.g. width 500, paddingEnd 10,
     * lineHeight 60, textWidth 40 and i = 2 give 330.
     */
    private fun columnX(i: Int) = width - paddingEnd - i * lineHeight - textWidth

    private fun layoutSingleChar(paddingEnd: Int, paddingTop: Int, char: Char, canvas: Canvas) {
        val maxHeight = height
        var x = columnX(columnIndex)
        var y = cursorY + textHeight
        // The overflow test uses the full view height, not the height minus bottom padding.
        if (y > maxHeight) {
            // 新列
            x = columnX(++columnIndex)
            y = if (char in punctuation) {
                paddingTop + symbolHeight
            } else {
                paddingTop + textHeight
            }
        }
        cursorY = y
        addSnippet(TextSnippet(1, x, y, textWidth, textHeight, char.toString(), cursorY))
        charIndex++
    }

    /**
     * Lays out the slice from the run start, passed as paddingEnd, up to charIndex as one rotated
     * string; its measured width becomes vertical length, e.g. cursorY 100 and width 80 move
     * cursorY to 180.
     */
    private fun layoutComplexRun(paddingEnd: Int, paddingTop: Int, canvas: Canvas) {
        val maxHeight = this.height
        var x = columnX(columnIndex)
        var y = cursorY
        // The right-hand text is the view's text; the local name shadows it from this line on.
        val text = text.subSequence(paddingEnd, charIndex).toString()
        val width = paint.measureText(text)
        if (y + width > maxHeight) {
            // 新列
            x = columnX(++columnIndex)
            y = paddingTop + paint.fontMetrics.bottom
        }
        cursorY = y + width
        // Shifting by descent keeps the rotated glyphs inside the column.
        textCoords[0] = x + paint.fontMetrics.descent
        textCoords[1] = y
        addSnippet(
            TextSnippet(0, textCoords[0], textCoords[1], width, textHeight, text, cursorY)
        )
    }

    private fun layoutSymbol(canvas: Canvas, char: Char, paddingTop: Int) {
        val maxHeight = this.height
        var x = columnX(columnIndex)
        // Adds fontMetrics.bottom so that the rotated symbol clears the previous snippet.
        var y = cursorY + paint.fontMetrics.bottom
        if (y > maxHeight) {
            // 新列
            x = columnX(++columnIndex)
            y = paddingTop + paint.fontMetrics.bottom
        }
        x += paint.fontMetrics.descent
        cursorY =
            y + if (char == ' ') paint.measureText(" ") else symbolHeight
        addSnippet(
            TextSnippet(
                2, x, y, textWidth, symbolHeight, char.toString(), cursorY
            )
        )
        charIndex++
    }

    /**
     * layoutAll calls this with a one-character range, and the result is drawn upright; x is
     * pulled left by one sixth of the measured width, or by one sixth of the font height in a new
     * column.
     */
    private fun layoutCjkRun(paddingEnd: Int, paddingTop: Int) {
        val height = paint.fontMetrics.descent - paint.fontMetrics.ascent
        val maxHeight = this.height
        textBuilder.clear()
        for (i in paddingEnd until charIndex) {
            textBuilder.append(text[i])
        }
        val wh = paint.measureText(textBuilder.toString())
        var y = cursorY + height
        var x = columnX(columnIndex) - wh / 6
        if (y > maxHeight) {
            // 新列
            x = columnX(++columnIndex) - height / 6
            y = paddingTop + height
        }
        // Adding descent leaves room below the baseline before the next snippet.
        cursorY = y + paint.fontMetrics.descent
        addSnippet(
            TextSnippet(
                1, x, y, height, height, textBuilder.toString(), cursorY
            )
        )
    }

    private fun layoutAll(canvas: Canvas) {
        columns.clear()
        columnIndex = 0
        // Passed to layoutSingleChar as its paddingEnd argument.
        val end = width - paddingRight
        val paddingTop = paddingTop
        charIndex = 0
        cursorY = paddingTop.toFloat()
        while (charIndex < text.length) {
            val char = text[charIndex]
            val block = Character.UnicodeBlock.of(char)
            // Start index of the run, read by the run layout methods as paddingEnd.
            val paddingEnd = charIndex
            when {
                block === Character.UnicodeBlock.CYRILLIC || block === Character.UnicodeBlock.THAI
                        || block === Character.UnicodeBlock.DEVANAGARI -> {
                    while (text.getOrNull(charIndex) != null && block === Character.UnicodeBlock.of(
                            text[charIndex]
                        )
                    ) {
                        charIndex++
                    }
                    layoutComplexRun(paddingEnd, paddingTop, canvas)
                }

                // Tested before isLetter so that ASCII words stay together as one rotated run.
                char in 'a'..'z' || char in 'A'..'Z' -> {
                    while (text.getOrNull(charIndex) != null && (text[charIndex] in 'a'..'z' || text[charIndex] in 'A'..'Z')) charIndex++
                    layoutComplexRun(paddingEnd, paddingTop, canvas)
                }

                // Any other letter, such as an ideograph, is laid out one character at a time.
                char.isLetter() -> {
                    charIndex++
                    layoutCjkRun(paddingEnd, paddingTop)
                }

                char in punctuation -> {
                    layoutSymbol(canvas, char, paddingTop)
                }

                else -> layoutSingleChar(end, paddingTop, char, canvas)
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        val startTime = System.nanoTime()
        canvas ?: return
        if (vertical) {
            // Layout is rebuilt on every draw from the current size, padding and text.
            layoutAll(canvas)
            drawColumns(canvas)
        } else {
            super.onDraw(canvas)
        }
        "onDraw:" + (System.nanoTime() - startTime) / 1E6f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    private fun drawColumns(canvas: Canvas) {
        for (column in columns) {
            // A column's length is the end of its last snippet, and the view height when it has no
            // snippets.
            val endY = column.snippets.lastOrNull()?.end ?: height.toFloat()
            val gravity = gravity
            // Horizontal gravity is mapped to a vertical shift, e.g. CENTER_HORIZONTAL with height
            // 600, endY 400 and descent 10 shifts by 90.
            when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> {
                    canvas.save()
                    canvas.translate(
                        0f,
                        (height - endY) / 2 - paint.fontMetrics.descent
                    )
                }

                Gravity.RIGHT -> {
                    canvas.save()
                    canvas.translate(
                        0f,
                        height - endY - paint.fontMetrics.descent
                    )
                }
            }
            for (snippet in column.snippets) {
                when (snippet.type) {
                    // 竖排汉字
                    1 -> {
                        val y = snippet.y
                        canvas.drawText(snippet.text, snippet.x, y, paint)
                    }
                    // 横排英文
                    0 -> {
                        canvas.save()
                        canvas.translate(snippet.x, snippet.y)
                        canvas.rotate(90f)
                        canvas.drawText(snippet.text, 0f, 0f, paint)
                        canvas.restore()
                    }
                    // 标点符号
                    else -> {
                        canvas.save()
                        canvas.translate(snippet.x, snippet.y)
                        canvas.rotate(90f)
                        canvas.drawText(snippet.text, 0f, 0f, paint)
                        canvas.restore()
                    }
                }
            }
            // Matches the save made above for the same two gravities, so the canvas is left
            // unbalanced by neither.
            when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL, Gravity.RIGHT -> canvas.restore()
                else -> {}
            }
        }
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        // drawColumns draws with paint directly, so the color must be copied here as well.
        paint.color = color
    }

    override fun setTextColor(colors: ColorStateList?) {
        super.setTextColor(colors)
        // Takes the color for the current drawable state; a null list returns early and leaves
        // paint unchanged.
        paint.color = colors?.getColorForState(drawableState, 0) ?: return
    }
}
