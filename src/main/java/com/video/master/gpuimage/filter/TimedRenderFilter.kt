/*
 * Draws layers that carry either a bitmap or a bitmap file path. Each layer is uploaded to a GL
 * texture on its first draw, and that texture is reused afterwards. drawTimed drives the group's
 * time-based pass from one of two sources. One is the frame's presentation time. The other is a
 * wall-clock timer that startTiming and stopTiming pause and resume without losing the elapsed
 * time.
 */
package com.video.master.gpuimage.filter

import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.text.TextUtils
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.util.BitmapTextureUtils
import com.video.master.utils.log.DebugLog
import java.nio.FloatBuffer

class TimedRenderFilter : FilterChainGroup() {
    private var startTime: Long = 0
    private var elapsedTime: Long = 0
    private var timing: Boolean = false


    override fun drawView(presentationTimeUs: Long, view: GpuLayer) {
        // A positive textureId marks a layer that is already uploaded, and anything else is loaded
        // first. If loading fails, the id stays -1, so the next draw tries again.
        if (view.textureId > 0) {
            super.drawView(presentationTimeUs, view)
        } else {
            loadViewBitmap(view)
            super.drawView(presentationTimeUs, view)
        }
    }


    override fun uploadView(view: GpuLayer) {
        drawAt(view, view.x, view.y, view.width, view.height)
    }

    override fun loadViewBitmap(view: GpuLayer) {
        if (view.textureId == -1 || view.textureId <= 0) {
            val textureId: Int
            // Prefer the in-memory bitmap; fall back to decoding from the file path
            if (view.bitmap != null && !view.bitmap.isRecycled || TextUtils.isEmpty(view.bitmapPath)) {
                textureId = BitmapTextureUtils.createTexture(view.bitmap, -1, false)
            } else {
                val bitmap = BitmapFactory.decodeFile(view.bitmapPath)
                textureId = if (bitmap != null) BitmapTextureUtils.createTexture(bitmap, -1, false) else -1
                // The decoded copy is recycled right after createTexture returns, because only the
                // texture id is kept. The layer's own bitmap field is left untouched.
                bitmap?.recycle()
            }
            view.textureId = textureId
        }
    }

    override fun drawTimed(
        textureId: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer,
        presentationTimeUs: Long
    ) {
        GLES20.glUseProgram(program)

        prepareDraw()

        // glUseProgram and prepareDraw run before these checks, so they happen even when nothing
        // is drawn.
        if (!isInitialized) {
            return
        }

        if (!isVisible) {
            return
        }
        // While timing, applyTime receives wall-clock milliseconds since startTime; otherwise it
        // receives presentationTimeUs in microseconds.
        if (timing) {
            elapsedTime = System.currentTimeMillis() - startTime
            DebugLog.warn("TimedRender", "passTime = $elapsedTime")
            applyTime(elapsedTime)
        } else {
            applyTime(presentationTimeUs)
        }
        GLES20.glDisableVertexAttribArray(positionAttrib)
        GLES20.glDisableVertexAttribArray(texCoordAttrib)

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    public fun startTiming() {
        timing = true
        // Backdating by elapsedTime resumes from where stopTiming left off, since stopTiming keeps
        // elapsedTime. If the timer paused at 1500 ms and restarts at wall time T, startTime
        // becomes T - 1500, so a frame at T + 100 sees 1600.
        startTime = System.currentTimeMillis() - elapsedTime
    }

    public fun stopTiming() {
        timing = false
    }


}
