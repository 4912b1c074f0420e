/*
 * Draws two images side by side, each filling one half of the view. setPaths records the path pair
 * and, after a post, starts two Glide bitmap loads. Each load callback drops results for a pair
 * that is no longer current, then crops and scales its bitmap to the half's aspect and size, and
 * installs it as a BitmapShader on that half's paint. A BooleanRef shared by the pair and guarded
 * by showLock lets the load that finishes second invalidate the view once. onLayout sizes the two
 * half rectangles that onDraw fills with those paints.
 */
package com.video.master.function.edit.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.video.master.utils.log.DebugLog
import kotlin.jvm.internal.Ref.BooleanRef

class DoublePicView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Shaders built from the cropped bitmaps, reset to null for each new pair; a non-null left
     * shader is what lets setPaths skip a repeated request.
     */
    var leftGradient: BitmapShader? = null
    var rightGradient: BitmapShader? = null
    /**
     * Current path pair; the load callbacks compare the paths they captured against these to
     * discard stale results.
     */
    var leftPath: String? = null
    var rightPath: String? = null
    val mPath = Path()
    val mPath2 = Path()
    val mLeftRectF = RectF()
    val mRightRectF = RectF()
    val mLeftPaint = Paint()
    val mRightPaint = Paint()

    /**
     * The shader fields are still null here, so both paints start without a shader until a load
     * installs one.
     */
    init {
        mLeftPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            shader = leftGradient
        }
        mRightPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            shader = rightGradient
        }
    }

    fun setPaths(leftPath: String, rightPath: String) {
        // Skips only when the same pair was already requested and its left image has arrived; a
        // pair whose left load is still pending is loaded again.
        if (leftGradient != null && leftPath == this.leftPath && rightPath == this.rightPath) return
        this.leftPath = leftPath
        this.rightPath = rightPath
        // A fresh flag per request, shared only by this request's two callbacks, so each request
        // gets its own single invalidate.
        val hasShow = BooleanRef()
        leftGradient = null
        rightGradient = null
        // Deferred with post so the load runs on a later main-loop step; loadImages reads the
        // view's width and height for the request size and the crop math.
        post {
            loadImages(this, leftPath, rightPath, hasShow)
        }
    }

    val showLock = Any()

    private fun loadImages(
        view: DoublePicView,
        leftPath: String,
        rightPath: String,
        hasShow: BooleanRef
    ) {

        // Glide center-crops each image to the full view size, and the callbacks then cut a
        // half-view region out of that result.
        val options =
            RequestOptions().centerCrop().override(view.getWidth(), view.getHeight())
        val applicationContext = context.applicationContext

        Glide.with(applicationContext).asBitmap()
            .also { DebugLog.debug("KLT", "leftPath = $leftPath") }.load(leftPath)
            .apply(options).into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    // A newer setPaths call has replaced the pair, so this result is dropped.
                    if (leftPath != view.leftPath || rightPath != view.rightPath) return
                    //资源尺寸
                    val resWidth = resource.width
                    val resHeight = resource.height

                    val resRatio = resWidth * 1.0f / resHeight * 1.0f
                    val halfRenderRatio: Float =
                        view.getMeasuredWidth() / 2f * 1.0f / view.getMeasuredHeight() * 1.0f
                    var left = 0
                    var top = 0
                    var right = 0
                    var bottom = 0
                    // Picks a crop with the half view's aspect as x=left, y=top, width=right,
                    // height=bottom, the order createBitmap takes them. With a 1000x500 view (half
                    // 500x500, halfRenderRatio 1.0), an 800x600 resource gives width
                    // 500/500*600=600, x=(800-600)/2=100 and height 600. A 400x1000 resource has
                    // ratio 0.4 < 1.0, so height=500/500*400=400, y=(1000-400)/2=300 and width
                    // 400.
                    if (resWidth > resHeight) {
                        right = (view.getMeasuredWidth() / 2f / view.getMeasuredHeight() * resHeight).toInt()
                        left = ((resWidth - right) / 2f).toInt()
                        top = 0
                        bottom = resHeight
                    } else {
                        // A portrait image at least as wide as the half keeps its full height and
                        // loses its sides; otherwise it keeps its full width and loses top and
                        // bottom.
                        if (resRatio >= halfRenderRatio) {
                            right = (view.getMeasuredWidth() / 2f / view.getMeasuredHeight() * resHeight).toInt()
                            left = ((resWidth - right) / 2f).toInt()
                            top = 0
                            bottom = resHeight
                        } else {
                            left = 0
                            bottom = (view.getMeasuredHeight() / (view.getMeasuredWidth() / 2f) * resWidth).toInt()
                            top = ((resHeight - bottom) / 2f).toInt()
                            right = resWidth
                        }
                    }

                    // Scales the crop to exactly half the view; the 600x600 crop above gets
                    // 500/600 on both axes, giving a 500x500 bitmap.
                    val matrix = Matrix()
                    matrix.postScale(
                        view.getMeasuredWidth() / 2f / right,
                        view.getMeasuredHeight()
                            .toFloat() / bottom
                    )
                    val bitmap =
                        Bitmap.createBitmap(resource, left, top, right, bottom, matrix, true)

                    // REPEAT tiling matters for onDraw: the shader is anchored at the canvas
                    // origin, so the right rectangle, which starts at half the width, lands on the
                    // second tile and shows the image from its left edge.
                    leftGradient =
                        BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    mLeftPaint.shader = leftGradient
                    // Only the second of the two loads to finish triggers a redraw.
                    if (view.rightGradient == null) return
                    synchronized(view.showLock) {
                        if (!hasShow.element) {
                            view.invalidate()
                            hasShow.element = true
                        }
                    }
                }
            })

        Glide.with(applicationContext).asBitmap()
            .also { DebugLog.debug("KLT", "rightPath = $rightPath") }.load(rightPath)
            .apply(options).into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    if (leftPath != view.leftPath || rightPath != view.rightPath) return
                    val resWidth = resource.width
                    val resHeight = resource.height

                    val resRatio: Float = resWidth * 1f / resHeight * 1f
                    val halfRenderRatio: Float =
                        view.getMeasuredWidth() / 2f * 1f / view.getMeasuredHeight() * 1f
                    var left = 0
                    var top = 0
                    var right = 0
                    var bottom = 0
                    if (resWidth >= resHeight) {
                        right = (view.getMeasuredWidth() / 2f / view.getMeasuredHeight() * resHeight).toInt()
                        left = ((resWidth - right) / 2f).toInt()
                        top = 0
                        bottom = resHeight
                    } else {
                        if (resRatio >= halfRenderRatio) {
                            right = (view.getMeasuredWidth() / 2f / view.getMeasuredHeight() * resHeight).toInt()
                            left = ((resWidth - right) / 2f).toInt()
                            top = 0
                            bottom = resHeight
                        } else {
                            left = 0
                            bottom = (view.getMeasuredHeight() / (view.getMeasuredWidth() / 2f) * resWidth).toInt()
                            top = ((resHeight - bottom) / 2f).toInt()
                            right = resWidth
                        }
                    }

                    val matrix = Matrix()
                    matrix.postScale(
                        view.getMeasuredWidth() / 2f / right,
                        view.getMeasuredHeight()
                            .toFloat() / bottom
                    )
                    val bitmap =
                        Bitmap.createBitmap(resource, left, top, right, bottom, matrix, true)

                    rightGradient =
                        BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    mRightPaint.shader = rightGradient
                    if (view.leftGradient == null) return
                    synchronized(view.showLock) {
                        if (!hasShow.element) {
                            view.invalidate()
                            hasShow.element = true
                        }
                    }
                }
            })
    }

    /**
     * Nothing is drawn until setPaths has set a left path; after that, a half whose shader has not
     * arrived is filled with its paint's plain color.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (leftPath == null) return
        canvas?.drawRect(mLeftRectF, mLeftPaint)
        canvas?.drawRect(mRightRectF, mRightPaint)
    }

    /**
     * Splits the measured size at the midpoint, the same half width and full height the shaders
     * are scaled to.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        mLeftRectF.set(0f, 0f, measuredWidth / 2f, measuredHeight.toFloat())
        mRightRectF.set(measuredWidth / 2f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
    }
}
