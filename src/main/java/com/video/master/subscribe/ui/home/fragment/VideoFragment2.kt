/*
 * Plays one raw video resource inside a fragment by sending ExoVideoPlayer output into a GPUImage
 * SurfaceTexture, through a pass-through filter group that BannerVideoSubtitle also receives.
 * Arguments from newInstance are read in onCreate, and onViewCreated loads the style config,
 * registers a window-focus listener and calls setupPlayer, which builds the clip, the player and
 * the GL pipeline. The player gets its surface, playlist and listener only once GPUImage reports
 * its SurfaceTexture, and each available frame requests a render. Lifecycle callbacks and window
 * focus together decide when playback resumes or pauses. A position snapshot taken on pause feeds
 * a play-percentage report in onStop, and completion reports the end and notifies the
 * PlayCallback.
 */
package com.video.master.subscribe.ui.home.fragment

import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.annotation.RawRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders

import com.video.master.R
import com.video.master.application.WowApplication
import com.video.master.av.play.AspectFrameLayout
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.player.ExoVideoPlayer
import com.video.master.function.edit.player.IMediaPlayerListener
import com.video.master.function.edit.player.MediaPlayerException
import com.video.master.function.edit.player.SurfaceTextureSource
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.GPUImageListener
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.PassThroughFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.model.SubscribeViewModel
import com.video.master.subscribe.ui.videotext.BannerVideoSubtitle
import com.video.master.subscribe.ui.videotext.VideoTextCallback
import com.video.master.utils.ThumbnailExtractor
import com.video.master.utils.log.DebugLog

import kotlin.math.roundToInt

class VideoFragment2 : Fragment(), IMediaPlayerListener {

    /**
     * Receives the raw resource id of the finished video; it is set through setCallback and
     * invoked from onPlayComplete.
     */
    interface PlayCallback {
        fun onFinished(resId: Int)
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares it; its type goes with the play-end and
         * play-percentage reports.
         */
        var defaultEntrance = SubscribeEntrance.DEBUG_TOOLS

        @JvmStatic
        fun newInstance(@RawRes resId: Int, start: Int, end: Int, entranceType: SubscribeEntrance): VideoFragment2 {
            val fragment = VideoFragment2()
            val args = Bundle()
            args.putInt("VideoRaw", resId)
            args.putInt("video_trim_start_time", start)
            args.putInt("video_trim_end_time", end)
            args.putSerializable("VideoEntrance", entranceType)
            fragment.arguments = args
            return fragment
        }
    }

    private var mVideoRawId: Int = 0;
    /**
     * Created in setupPlayer from onViewCreated; pausePlayerIfPlaying, resumePlayer and the focus
     * handler check isInitialized before use.
     */
    lateinit var exoPlayer: ExoVideoPlayer;

    private var playCallback: PlayCallback? = null
    private lateinit var gpuImage: GPUImage;
    private lateinit var subscribeSubtitle: VideoTextCallback;
    private lateinit var gpuImageFilterGroup: FilterGroup

    private var videoDuration: Long = 0
    private var hasWindowFocus = true
    /**
     * Kept in a field so the same instance can be removed when the view detaches from its window.
     */
    private val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus -> onWindowFocusChanged(hasFocus) }

    private var mTrimStartTime: Int = 0;
    private var mTrimEndTime: Int = 0;

    private var styleConfig: SubscribeStyleCfgBean? = null

    /**
     * Snapshot taken in onPausePlayer; it stays 0 until the first pause, which makes onStop skip
     * its report.
     */
    private var currentPosition: Int = 0;
    private var totalDuration: Int = 0;

    /**
     * Returns the duration of the video.
     *
     * @return the duration of the video
     */
    fun getVideoDuration(): Long {
        return videoDuration
    }

    fun setCallback(callback: PlayCallback) {
        playCallback = callback
    }

    /**
     * Passes the player's global position and playing flag to gpuImage; it runs on resume, on
     * pause and on period transitions.
     */
    private fun updateGpuImageSize() {
        gpuImage.setRenderSize(exoPlayer.globalPosition.toLong(), exoPlayer.isPlaying)
    }

    /**
     * Resumes only if the window has focus and the lifecycle is at least RESUMED, so a focus gain
     * while the fragment is paused does not restart playback.
     */
    private fun checkStart() {
        if (!hasWindowFocus) {
            return
        }
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        DebugLog.info("VideoFragment2", "checkStart: $mVideoRawId")
        exoPlayer.resumePlayback()
    }

    /**
     * The flag is stored before the player check, so focus changes that happen before setup are
     * still seen by later checkStart calls.
     */
    private fun onWindowFocusChanged(isFocused: Boolean) {
        hasWindowFocus = isFocused
        if (!this::exoPlayer.isInitialized || !exoPlayer.isPlayerCreated) {
            return
        }
        if (hasWindowFocus) {
            checkStart()
        } else if (!hasWindowFocus) {
            exoPlayer.pausePlayer()
        }
    }

    private fun setupPlayer() {
        if (context == null) {
            return
        }
        //MediaClip
        val videoInfos: ArrayList<MediaClip> = ArrayList<MediaClip>();
        //生成mediaclip 这里就是有自己生成
        val clip = MediaClip(context, mVideoRawId);
        videoDuration = clip.videoInfo.getDuration();
        // Scaled width over scaled height; for example, 720 by 1280 gives 0.5625, which is passed
        // to the AspectFrameLayout.
        var aspectRatio: Double = (clip.videoInfo.scaledWidth) / (clip.videoInfo.scaledHeight).toDouble()
        view!!.findViewById<AspectFrameLayout>(R.id.aspectFrameLayout).setAspectRatio(aspectRatio);
        videoInfos.add(clip);

        // Only positive values are applied, so a start of 0 keeps the clip's own beginning.
        if (mTrimStartTime > 0) {
            clip.trim.setStartTime(mTrimStartTime.toLong())
        }
        if (mTrimEndTime > 0) {
            clip.trim.setEndTime(mTrimEndTime.toLong())
        }

        // Both objects are created here, but the player is configured only in
        // onSurfaceTextureAvailable below, after GL has produced a SurfaceTexture to decode into.
        exoPlayer = ExoVideoPlayer(context);
        gpuImage = GPUImage(WowApplication.getApplication())

        gpuImage.setListener(object : GPUImageListener {
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture) {
                exoPlayer.setConfig(SurfaceTextureSource(surfaceTexture))
                exoPlayer.setPlaylist(videoInfos)
                exoPlayer.setListener(this@VideoFragment2)
                exoPlayer.setLooping(false)
                DebugLog.info("VideoFragment2", "onSurfaceTextureCreated: $mVideoRawId, ${lifecycle.currentState == Lifecycle.State.RESUMED}")
            }

            override fun onSurfaceSizeChanged(width: Int, height: Int) {
            }

            // Each frame that arrives on the texture asks GPUImage to draw again.
            override fun onFrameAvailable(timestamp: Long) {
                gpuImage.requestRender()
            }
        })

        // The group starts with a pass-through filter and is then handed to the subtitle object
        // through onResult, so both share one filter chain.
        gpuImageFilterGroup = FilterGroup()
        gpuImageFilterGroup.addFilter(PassThroughFilter())
        gpuImage.setFilter(gpuImageFilterGroup)
        gpuImage.setGLSurfaceView(view?.findViewById<GLSurfaceView>(R.id.glsurfaceview))
        gpuImage.setImageSize(clip.videoInfo.width, clip.videoInfo.height)
        gpuImage.setScaleType(GPUImageScaleType.NONE, false)
        gpuImage.setRotation(Rotation.fromInt(clip.videoInfo.trimEnd))
        subscribeSubtitle = BannerVideoSubtitle(context!!, clip.videoInfo.scaledWidth, clip.videoInfo.scaledHeight, mVideoRawId)
        subscribeSubtitle.onResult(gpuImageFilterGroup)

        //设置背景缩略图
        view!!.findViewById<GLSurfaceView>(R.id.glsurfaceview).background = BitmapDrawable(resources, ThumbnailExtractor.extractThumbnail(context, (clip.videoInfo as VideoInfo).path, 172800, mTrimStartTime.toLong()))
    }

    override fun onSeekComplete() {
    }

    /**
     * The thumbnail background set during setup stays until the first frame renders; it is then
     * cleared to transparent.
     */
    override fun onFirstFrameRender(index: Int) {
        if (view?.findViewById<GLSurfaceView>(R.id.glsurfaceview) != null) {
            view?.findViewById<GLSurfaceView>(R.id.glsurfaceview)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Does nothing before setup or when the player is not playing.
     */
    fun pausePlayerIfPlaying() {
        if (this::exoPlayer.isInitialized && exoPlayer.isPlaying) {
            exoPlayer.pausePlayer()
        }
    }

    override fun onResumePlayer() {
        updateGpuImageSize()
        DebugLog.info("VideoFragment2", "onPlayResume: $mVideoRawId")
    }

    override fun onProgressChanged(position: Int) {
    }

    override fun onPlayNext(index: Int, isPeriodTransition: Boolean) {
        if (isPeriodTransition) {
            updateGpuImageSize()
        }
    }

    override fun onVideoSizeChanged(resId: Int, index: Int, aspectRatio: Int, isStart: Boolean, currentPosition: Long, totalDuration: Long) {
        gpuImage.updatePosition(currentPosition, totalDuration)
    }

    override fun onPausePlayer() {
        // Captured at each pause so onStop can report how far playback got.
        currentPosition = exoPlayer.globalPosition
        totalDuration = exoPlayer.totalDuration
        updateGpuImageSize()
        DebugLog.info("VideoFragment2", "onPlayPause: $mVideoRawId")
    }

    override fun onPlayComplete() {
        // Reports the end with the style config's plan and the shared entrance type, then hands
        // the raw id to the callback.
        SubscribeReporter.reportPlayEnd(styleConfig?.plan!!, defaultEntrance.type)
        DebugLog.info("VideoFragment2", "onPlayComplete: $mVideoRawId")
        playCallback?.onFinished(mVideoRawId)
    }

    override fun onLoadingStatusChanged(statue: IMediaPlayerListener.LoadingStatue?) {
    }

    override fun onPlayError(e: MediaPlayerException?) {
    }

    /**
     * Without arguments, the id and trim bounds keep their zero defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            mVideoRawId = bundle.getInt("VideoRaw")
            mTrimStartTime = bundle.getInt("video_trim_start_time")
            mTrimEndTime = bundle.getInt("video_trim_end_time")
            val serializable = bundle.getSerializable("VideoEntrance")
            val entrance = serializable as SubscribeEntrance
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_subscribe_video_only2, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // queueEvent runs the subtitle dismissal on the GL rendering thread, after any pending GL
        // work.
        view!!.findViewById<GLSurfaceView>(R.id.glsurfaceview).queueEvent {
            subscribeSubtitle.onDismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with prepareForLegacyApi in onResume, just as releaseForModernApi in onStop pairs
        // with prepareForModernApi in onStart.
        exoPlayer.releaseForLegacyApi()
        pausePlayerIfPlaying()
    }

    override fun onResume() {
        super.onResume()
        DebugLog.info("VideoFragment2", "onResume: $mVideoRawId")
        exoPlayer.prepareForLegacyApi()
        resumePlayer()
    }

    override fun onStart() {
        super.onStart()
        exoPlayer.prepareForModernApi()
    }

    override fun onStop() {
        super.onStop()
        exoPlayer.releaseForModernApi()

        if (totalDuration != 0) {
            // For example, a pause at 4500 of 9000 gives 450000 / 9000 = 50 percent.
            val percent: Int = ((currentPosition * 100).toFloat() / totalDuration).roundToInt()
            SubscribeReporter.reportSubPlayPer(percent, styleConfig?.plan!!, defaultEntrance.type)
        }
    }

    /**
     * Before the player exists, this sets play-when-ready and schedules prepare; once it exists,
     * it seeks back to 0 and resumes, so each resume restarts the clip, then it requests a render.
     */
    fun resumePlayer() {
        if (!this::exoPlayer.isInitialized) {
            return
        }
        exoPlayer.setPlayWhenReady(true)
        if (!exoPlayer.isPlayerCreated) {
            exoPlayer.schedulePrepare(true)
        } else {
            exoPlayer.seekToPosition(0)
            exoPlayer.resumePlayback()
        }
        gpuImage.requestRender()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taken from the activity-scoped SubscribeViewModel, so fragments of the same activity
        // share one config, which the reports read.
        styleConfig = ViewModelProviders.of(activity!!).get(SubscribeViewModel::class.java).getStyleConfig()
        view.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
        // Removing the focus listener on detach stops the view tree observer from calling this
        // fragment after the view leaves its window.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.viewTreeObserver.removeOnWindowFocusChangeListener(focusListener)
            }
        })
        setupPlayer()
    }
}
