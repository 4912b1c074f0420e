/*
 * Draws colored blocks for glitch effects over a time range of a video, one block per merged
 * interval. glitchBeans holds the effects as added. mergeGlitchBeans copies them into mergedBeans,
 * resolving overlaps so later-added effects win and same-type spans join, then lays them out.
 * setTimeRange, onMeasure and onDraw keep pixelsPerMs in step with the width and range. onDraw
 * skips beans flagged isActive, which setTimeRange sets on beans outside the range; the count
 * strings and removeLastGlitch read glitchBeans, not mergedBeans.
 */
package com.video.master.function.edit.music.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.video.master.application.WowApplication
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.utils.DensityUtils

class GlitchSeekView : View {
    val TAG: String

    /**
     * Effects in the order they were added; the source for mergedBeans and for the count strings.
     */
    private val glitchBeans: ArrayList<GlitchBean>
    // 需要布局处理的对象列表
    private val needLayoutBeans: ArrayList<GlitchBean>
    // 需要删除的对象列表
    private val needRemoveBeans: ArrayList<GlitchBean>
    // 需要显示在view中的对象列表
    private val mergedBeans: ArrayList<GlitchBean>
    private val paint: Paint
    /**
     * Length in ms of the shown range; setTimeRange sets it to endTime - startTime.
     */
    private var videoDuration = 0

    private var startTime = 0
    private var endTime = 0

    // 屏幕像素与毫秒时间的比值
    private var pixelsPerMs = 0f

    /**
     * Width used for the last scale; onDraw and onMeasure compare it with width to detect a
     * resize.
     */
    private var lastWidth = 0

    private var glitchCount = 0

    private val context: Context

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs,
                                                                                        defStyleAttr) {
        TAG = "GlitchSeekView"
        paint = Paint()

        glitchBeans = ArrayList()
        needLayoutBeans = ArrayList()
        needRemoveBeans = ArrayList()
        mergedBeans = ArrayList()
        this.context = context
    }
    /**
     * 更新比例
     */
    fun updateScale() {
        // For a 1000 px view over 20000 ms this gives 0.05 px per ms.
        pixelsPerMs = width / videoDuration.toFloat()
    }

    fun removeLastGlitch(glitchRemoveListener: GlitchRemoveListener?) {
        if (glitchBeans.isEmpty()) return
        // Index of the last bean not flagged isActive; the bean at that index is the one removed.
        val index = findLastVisibleIndex()
        val removedBean = glitchBeans[index]
        glitchBeans.remove(removedBean)

        val activeBeans = ArrayList<GlitchBean>()
        for (glitchBean in glitchBeans) {
            if (glitchBean.isActive) {
                activeBeans.add(glitchBean)
            }
        }
        // Every bean flagged isActive is dropped from glitchBeans as well, not only the one picked
        // above.
        glitchBeans.removeAll(activeBeans)
        activeBeans.clear()

        if (glitchCount > 0) {
            glitchCount--
        }
        if (glitchRemoveListener != null) {
            // The glitch's own start time: only mergedBeans are laid out, so a bean of
            // glitchBeans keeps an empty rect.
            val time = removedBean.startTime
            val name = context.getString(removedBean.type.nameRes)
            glitchRemoveListener.onGlitchRemoved(time, name, "" + removedBean.type.id)
        }
        // mergedBeans is not rebuilt here, so the drawn blocks change only after mergeGlitchBeans
        // runs.
        invalidate()
    }

    fun findLastVisibleIndex(): Int {
        if (glitchBeans.isNotEmpty()) {
            // Scans from the end so the newest visible effect is found first; returns -1 when none
            // qualifies.
            var i = glitchBeans.size - 1
            while (i >= 0) { // erase last glitch, should remove the last glitch in seekbar
                val bean = glitchBeans[i]
                if (!bean.isActive) {
                    return i
                }
                i--
            }
        }
        return -1
    }

    fun hasVisibleGlitch(): Boolean {
        for (bean in glitchBeans) {
            if (!bean.isActive) return true
        }
        return false
    }

    /**
     * 设置一段时间范围
     */
    @Synchronized
    fun setTimeRange(startTime: Int, endTime: Int) {
        val duration = endTime - startTime
        // Only an unchanged start, duration and width return early.
        if (this.startTime == startTime && videoDuration == duration && lastWidth == width) return
        this.startTime = startTime
        this.endTime = endTime
        videoDuration = duration
        updateScale()

        for (gb in mergedBeans) { // 更新显示位置
            if (endTime > gb.startTime && startTime < gb.endTime) {
                // With range 1000–5000 ms on 800 px (0.2 px/ms), a bean 2000–3000 gets left 200
                // and right 400. A bean 500–1500 gets left -99, clamped to 0, and right 100; the +
                // 0.5 rounds to the nearest pixel.
                var l = ((gb.startTime - startTime) * pixelsPerMs + 0.5).toInt()
                if (l < 0) l = 0
                var r = ((gb.endTime - startTime) * pixelsPerMs + 0.5).toInt()
                if (r > width) r = width
                gb.rect.left = l.toFloat()
                gb.rect.right = r.toFloat()
                // Beans not overlapping the range are flagged isActive, which onDraw skips.
                gb.isActive = false
            } else gb.isActive = true
        }
        invalidate()
    }

    /**
     * 先把glitchBeans中的数据合并到mergedBeans中
     */
    fun mergeGlitchBeans() {
        // Rebuilt from scratch on each call, so edits made to the merged copies never reach
        // glitchBeans.
        mergedBeans.clear()
        for (l in glitchBeans) { // 把glitchBeans传递到mergedBeans
            // The copy gets a fresh timestamp, then the source's timestamp replaces it so the
            // newer-wins comparisons use the source's value.
            val ngb = GlitchBean(l.color) // 重新复制一个对象
            ngb.startTime = l.startTime
            ngb.endTime = l.endTime
            ngb.timestamp = l.timestamp
            ngb.type = l.type // 设置glitchType
            // New beans are collected here and appended after the inner loop, because mergedBeans
            // can't be added to while it is iterated.
            val pendingBeans = ArrayList<GlitchBean>()
            for (mb in mergedBeans) {
                if (ngb.startTime != mb.startTime || ngb.endTime != mb.endTime) {
                    // A bean wholly before or after mb is kept unchanged.
                    if (ngb.startTime >= mb.endTime) {
                        addUnique(pendingBeans, ngb)
                        continue
                    }
                    if (ngb.endTime <= mb.startTime) {
                        addUnique(pendingBeans, ngb)
                        continue
                    }
                    // ngb sharing one edge with a longer mb: if newer, ngb keeps its span and mb
                    // is trimmed to the part outside it; if older, ngb is not added against this
                    // mb.
                    if (ngb.startTime == mb.startTime && ngb.endTime < mb.endTime) {
                        if (ngb.timestamp > mb.timestamp) {
                            mb.startTime = ngb.endTime
                            addUnique(pendingBeans, ngb)
                        }
                        continue
                    }
                    if (ngb.startTime > mb.startTime && ngb.endTime == mb.endTime) {
                        if (ngb.timestamp > mb.timestamp) {
                            mb.endTime = ngb.startTime
                            addUnique(pendingBeans, ngb)
                        }
                        continue
                    }
                    // ngb strictly inside mb: the same type is dropped as already covered. A newer
                    // different type splits mb, e.g. A 0–3000 with newer B 1000–2000 gives A
                    // 0–1000, B 1000–2000 and A 2000–3000.
                    if (ngb.startTime > mb.startTime && ngb.endTime < mb.endTime) {
                        if (ngb.type == mb.type) {
                            continue
                        }
                        if (ngb.timestamp > mb.timestamp) { // 效果都不相同的情况下，通过对比时间戳，取较晚添加的效果作，判断作为起始时间和结束时间的选定
                            val o = GlitchBean(mb.color)
                            o.startTime = mb.startTime
                            o.endTime = ngb.startTime
                            o.timestamp = mb.timestamp
                            o.type = mb.type
                            addUnique(pendingBeans, o)
                            addUnique(pendingBeans, ngb)
                            mb.startTime = ngb.endTime
                        }
                        continue
                    }
                    // ngb covering mb on both sides: a newer ngb overwrites mb in place with its
                    // own span, type and color.
                    if (ngb.startTime < mb.startTime && ngb.endTime > mb.endTime) {
                        if (ngb.timestamp > mb.timestamp) {
                            mb.timestamp = ngb.timestamp
                            mb.startTime = ngb.startTime
                            mb.endTime = ngb.endTime
                            mb.type = ngb.type
                            mb.color = ngb.color
                        }
                        continue
                    }
                    // ngb overlapping mb's end: the same type extends mb. Otherwise the newer bean
                    // wins the overlap, e.g. A 0–1000 with newer B 500–1500 gives A 0–500 and B
                    // 500–1500, while an older B becomes 1000–1500.
                    if (ngb.startTime > mb.startTime && ngb.endTime > mb.endTime) {
                        if (ngb.type == mb.type) {
                            mb.endTime = ngb.endTime
                        } else {
                            if (ngb.timestamp > mb.timestamp) {
                                addUnique(pendingBeans, ngb)
                                mb.endTime = ngb.startTime
                            } else {
                                ngb.startTime = mb.endTime
                                addUnique(pendingBeans, ngb)
                            }
                        }
                        continue
                    }
                    if (ngb.startTime < mb.startTime && ngb.endTime > mb.startTime) {
                        if (ngb.type == mb.type) {
                            mb.startTime = ngb.startTime
                        } else {
                            if (ngb.timestamp > mb.timestamp) {
                                addUnique(pendingBeans, ngb)
                                mb.startTime = ngb.endTime
                            } else {
                                ngb.endTime = mb.startTime
                                addUnique(pendingBeans, ngb)
                            }
                        }
                    }
                } else { // 时间相同时，不进行效果合并，仅仅是取最后添加的效果作为当前时间段的效果
                    // Identical spans: the newer effect's type and color replace mb's, and ngb
                    // itself is not added.
                    if (ngb.timestamp > mb.timestamp) {
                        mb.timestamp = ngb.timestamp
                        mb.type = ngb.type
                        mb.color = ngb.color
                    }
                }
            }
            // The first copy is added directly, since there is nothing to compare it with.
            if (mergedBeans.size == 0) {
                mergedBeans.add(ngb)
            }
            mergedBeans.addAll(pendingBeans)
        }
        // 如果出现了类型相同，时间重叠或相同的效果这，取后者
        val removedBeans = ArrayList<GlitchBean>()
        // Second pass over same-type pairs; a timestamp of 0 marks a bean already removed, so both
        // loops skip it.
        for (m in mergedBeans) {
            if (m.timestamp == 0L) continue
            for (mm in mergedBeans) {
                if (mm.timestamp == 0L) continue
                if (m != mm && m.type == mm.type) { // 判断是否是同类型
                    // Identical same-type spans keep only the newer one.
                    if (m.startTime == mm.startTime && m.endTime == mm.endTime) {
                        if (m.timestamp > mm.timestamp) {
                            removedBeans.add(mm)
                            mm.timestamp = 0
                        } else {
                            removedBeans.add(m)
                            m.timestamp = 0
                        }
                        continue
                    }
                    if (m.startTime >= mm.endTime || m.endTime <= mm.startTime) {
                        // 时间没有交集，不做处理
                        continue
                    }
                    // Of two nested same-type spans, the inner one is removed, whichever of the
                    // pair it is.
                    if (m.startTime == mm.startTime && m.endTime < mm.endTime) {
                        removedBeans.add(m)
                        m.timestamp = 0
                        continue
                    }
                    if (m.startTime > mm.startTime && m.endTime == mm.endTime) {
                        removedBeans.add(m)
                        m.timestamp = 0
                        continue
                    }
                    if (m.startTime > mm.startTime && m.endTime < mm.endTime) {
                        removedBeans.add(m)
                        m.timestamp = 0
                        continue
                    }
                    if (m.startTime < mm.startTime && m.endTime > mm.endTime) {
                        removedBeans.add(mm)
                        mm.timestamp = 0
                        continue
                    }
                    // Partial overlap: mm is stretched over m and m is removed, e.g. m 1000–3000
                    // and mm 0–2000 leave mm 0–3000.
                    if (m.startTime > mm.startTime && m.endTime > mm.endTime) {
                        mm.endTime = m.endTime
                        removedBeans.add(m)
                        m.timestamp = 0
                        continue
                    }
                    if (m.startTime < mm.startTime && m.endTime > mm.startTime) {
                        mm.startTime = m.startTime
                        removedBeans.add(m)
                        m.timestamp = 0
                    }
                }
            }
        }
        mergedBeans.removeAll(removedBeans)
        // 计算图形的布局
        layoutBeans()
        invalidate()
    }

    /**
     * Keeps a pending bean from being added twice by the comparisons against different merged
     * beans.
     */
    private fun <T> addUnique(data: MutableList<T>, bean: T) {
        if (!data.contains(bean)) data.add(bean)
    }

    /**
     * 布局计算，计算显示位置
     */
    fun layoutBeans() {
        for (gb in mergedBeans) {
            // Unlike setTimeRange, this neither rounds nor clamps to the view, and it leaves
            // isActive unchanged.
            gb.rect.left = (gb.startTime - startTime) * pixelsPerMs
            gb.rect.right = (gb.endTime - startTime) * pixelsPerMs
        }
    }

    fun setJustAdded(justAdded: Boolean) {
        // 不做任何处理
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A first draw or a width change recomputes the scale before drawing.
        if (pixelsPerMs == 0f || lastWidth != width) {
            lastWidth = width
            updateScale()
        }
        for (b in mergedBeans) {
            if (b.isActive) {
                continue
            }
            // Centers each block vertically: a 28 dp rect with top 0 is shifted down by half the
            // spare height, then the canvas is shifted back.
            val dy = (height - b.rect.height()) / 2f
            canvas?.translate(0f, dy)
            paint.color = b.color
            canvas?.drawRect(b.rect, paint)
            canvas?.translate(0f, -dy)
        }
    }

    /**
     * @return 所有已添加 glitch 的 id 及数量，格式为 id*数量_
     */
    val allAddedGlitchIdAndNum: String
        get() {
            // Counts beans not flagged isActive per type id, e.g. two of id 3 and one of id 5 give
            // "3*2_5*1_". Keys follow HashMap order and each entry ends with an underscore; the
            // result is empty when no bean qualifies.
            val beans = HashMap<String, Int>()
            for (b in glitchBeans) {
                if (b.isActive) continue
                val id = b.type.id.toString()
                if (beans.containsKey(id)) {
                    val count = beans[id] ?: continue
                    beans[id] = count + 1
                } else {
                    beans[id] = 1
                }
            }
            val sb = StringBuilder()
            for (key in beans.keys) {
                sb.append(key)
                sb.append("*")
                sb.append(beans[key])
                sb.append("_")
            }
            return sb.toString()
        }

    /**
     * @return 所有已添加 glitch 的名称及数量，格式为 名称*数量_
     */
    val allAddedGlitchNameAndNum: String
        get() {
            // Same tally, keyed by type.name.
            val beans = HashMap<String, Int>()
            for (b in glitchBeans) {
                if (b.isActive) continue
                val name = b.type.name
                if (beans.containsKey(name)) {
                    val count = beans[name] ?: continue
                    beans[name] = count + 1
                } else {
                    beans[name] = 1
                }
            }
            val sb = StringBuilder()
            for (key in beans.keys) {
                sb.append(key)
                sb.append("*")
                sb.append(beans[key])
                sb.append("_")
            }
            return sb.toString()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // On the first measure with a range already set, lastWidth 0 differs from width, so
        // setTimeRange skips its early return and lays beans out at the real width.
        if (lastWidth == 0 && endTime != 0) {
            setTimeRange(startTime, endTime)
        }
        lastWidth = width
        val h = height
        updateScale()
        invalidate()
    }

    fun setVideoDuration(videoDuration: Int) {
        // Only stored; the scale follows at the next updateScale, and setTimeRange overwrites this
        // value.
        this.videoDuration = videoDuration
    }

    /**
     * Inner class, so a bean is created through a GlitchSeekView instance; rect holds the
     * horizontal position in px and a fixed 28 dp height.
     */
    inner class GlitchBean(var color: Int) {
        /**
         * 在view上绘制的区块，left,top,right,bottom
         */
        val rect = RectF(0f, 0f, 0f,
                         DensityUtils.dpToPx(WowApplication.getApplication(), 28f).toFloat())
        var timestamp = System.currentTimeMillis()
        var startTime = 0
        var endTime = 0
        lateinit var type: GlitchType
        /**
         * True means outside the shown range; setTimeRange sets it, and onDraw skips such beans.
         */
        var isActive = false
    }

    /**
     * 当界面可以删除 glitch 的时候回调
     */
    interface GlitchRemoveListener {
        /**
         * 当 glitch 被删除时回调
         *
         * @param timestamp 时间戳
         * @param name      名字
         * @param id        id
         */
        fun onGlitchRemoved(timestamp: Int, name: String?, id: String?)
    }
}
