/*
 * Shows a video through a GPU filter pipeline by putting a full-size GLSurfaceView inside an
 * aspect-ratio layout and passing both to a GpuVideoWrapper, which is built once during
 * construction. The wrapper reports playback events back through this view's VideoWrapperCallback
 * methods, and each one is passed on to videoCallBack only when a callback is set. Callers load
 * media with applyEditInfo and change filters with setImageFilter or applyEditInfo. runOnLayout,
 * together with a one-shot global layout listener, lets callers delay work until the view has a
 * size.
 */
package com.video.master.function.template.editpage.module

import android.content.Context
import android.content.ContextWrapper
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.video.master.av.play.AspectFrameLayout
import com.video.master.function.base.GpuVideoWrapper
import com.video.master.function.base.VideoWrapperCallback
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.player.ExoVideoPlayer
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.utils.log.DebugLog

class GpuVideoPlayerView : AspectFrameLayout, VideoWrapperCallback,
    ViewTreeObserver.OnGlobalLayoutListener {


    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(
        context, attrs, defStyle
    ) {
        // Property initializers, including hostActivity, run before this body, so the builder gets
        // an already resolved lifecycle owner. The surface view must exist first because
        // setupVideoWrapper passes it to the builder.
        addSurfaceView()
        setupVideoWrapper()
    }


    var videoCallBack: VideoWrapperCallback? = null

    /**
     * Walks the ContextWrapper chain through baseContext until it finds an AppCompatActivity. If
     * the chain ends without one it returns null, and the wrapper then gets a null lifecycle
     * owner.
     */
    private fun findHostActivity(): AppCompatActivity? {
        var context: Context? = context
        while (context is ContextWrapper) {
            if (context is AppCompatActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }


    var videoWrapper: GpuVideoWrapper? = null
    var hostActivity: AppCompatActivity? = findHostActivity()

    var glSurfaceView: GLSurfaceView? = null

    private fun addSurfaceView() {
        glSurfaceView = GLSurfaceView(context)
        addView(
            glSurfaceView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Listens for the first global layout so that an action queued by runOnLayout before the
        // view had a size still gets run.
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun setupVideoWrapper() {
        val builder = GpuVideoWrapper.newBuilder()
        builder.setAutoPlay(false)
        builder.setCallback(this)
        builder.setLifecycleOwner(hostActivity)
        builder.setSurfaceView(glSurfaceView)
        builder.setAspectLayout(this)
        videoWrapper = builder.build()
        videoWrapper?.initPlayer()
    }


    fun isPlaying(): Boolean {
        // False when the wrapper or its player has not been created.
        return videoWrapper?.mediaPlayer?.isPlaying == true
    }


    override fun onSeekStart() {
        videoCallBack?.onSeekStart()
    }

    override fun onPause() {
        videoCallBack?.onPause()
    }

    override fun onResume() {
        videoCallBack?.onResume()
    }

    override fun onReady() {
        videoCallBack?.onReady()
    }

    private var pendingLayoutAction: Runnable? = null

    /**
     * Posts the action to the root view's queue once this view has a width. Before that, only the
     * latest action is kept, replacing any earlier one, until onGlobalLayout retries it. A null
     * action is ignored.
     */
    fun runOnLayout(action: Runnable?) {
        if (action != null) {
            if (width > 0) {
                rootView.post(action)
            } else {
                pendingLayoutAction = action
            }
        }
    }

    /**
     * 播放当前的数据
     */
    var videoEditInfo: MediaClip? = null
    fun applyEditInfo(editInfo: MediaClip, filter: ImageFilter? = null) {
        // Compares by reference, so passing the same MediaClip instance again does not reload it,
        // while a distinct instance always does.
        if (videoEditInfo == null || videoEditInfo !== editInfo) {
            videoWrapper?.setClip(editInfo)
            videoEditInfo = editInfo
        }
        // A non-null filter is applied on every call, even when the clip is unchanged.
        filter?.apply {
            videoWrapper?.setFilter(filter)
        }
    }

    fun getExoPlayer(): ExoVideoPlayer? {
        return videoWrapper?.mediaPlayer;
    }

    fun setFrameMask(enable: Boolean) {
        // toInt() is needed because this hex literal exceeds Int.MAX_VALUE and is typed as Long;
        // it keeps the same 32 bits as a negative Int.
        videoWrapper?.updateLoading(enable, 0x99000000.toInt(), true)
    }

    override fun onProgress(progress: Int) {
        videoCallBack?.onProgress(progress)
    }

    override fun onClipChanged(clip: MediaClip) {
        videoCallBack?.onClipChanged(clip)
    }

    var parentWidth = 0
    var parentHeight = 0
    override fun onGlobalLayout() {
        if (rootView.viewTreeObserver.isAlive) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
        // Passes the stored action back to runOnLayout, which posts it if the width is now
        // positive. Nothing happens when no action was queued.
        runOnLayout(pendingLayoutAction)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Records only the first size that has a non-zero width; later resizes are logged but
        // leave parentWidth and parentHeight unchanged.
        if (parentWidth == 0) {
            parentWidth = w
            parentHeight = h
            DebugLog.debug("GpuVideoPlayerView", "getSize($w, $h)")
        }
        DebugLog.debug("GpuVideoPlayerView", "onSizeChanged($w, $h)")
    }

    fun setImageFilter(filter: ImageFilter) {
        videoWrapper?.apply {
            setFilter(filter)
        }
    }
}
