/*
 * Loops one raw video resource with ExoVideoPlayer behind a GLSurfaceView. GPUImage owns the GL
 * surface and hands a SurfaceTexture to the player once it is ready, then redraws each decoded
 * frame through a FilterGroup that also carries a subtitle overlay. The player's prepare and
 * release calls follow the fragment lifecycle, and window focus pauses or resumes playback through
 * the playing flag. Playback callbacks keep GPUImage's position in step. The last paused position
 * is reported as a percentage when the fragment stops, and the end of playback is reported as
 * well.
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
import androidx.fragment.app.Fragment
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
import com.video.master.subscribe.ui.model.OldFilterSubscribeSubtitle
import com.video.master.subscribe.ui.model.SubscribeViewModel
import com.video.master.subscribe.ui.videotext.SubscribeSubTitleSimple
import com.video.master.subscribe.ui.videotext.VideoTextCallback
import com.video.master.utils.ThumbnailExtractor
import kotlin.math.roundToInt

/**
 * Use the [VideoFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
open class VideoFragment : Fragment(), IMediaPlayerListener {

    companion object Factory {
        /**
         * The bundle keys written here must match the ones onCreate reads. A trim time of 0 leaves
         * that end of the clip untouched.
         */
        fun newInstance(videoRaw: Int,
                        trimStartTime: Int, trimEndTime: Int, entranceType: SubscribeEntrance): VideoFragment {
            val fragment = VideoFragment()
            val args = Bundle()
            args.putInt("VideoRaw", videoRaw)
            args.putInt("video_trim_start_time", trimStartTime)
            args.putInt("video_trim_end_time", trimEndTime)
            args.putSerializable("VideoEntrance", entranceType)
            fragment.arguments = args
            return fragment
        }
    }

    private var videoRaw: Int = 0

    private var trimStartTime: Int = 0
    private var trimEndTime: Int = 0
    private var styleCfg: SubscribeStyleCfgBean? = null
    /**
     * Snapshots taken in onPausePlayer; onStop computes the reported percentage from them, and a
     * duration of 0 means nothing is reported.
     */
    private var playedPosition: Int = 0
    private var duration: Int = 0
    private var entrance = SubscribeEntrance.DEBUG_TOOLS
    /**
     * Kept as a single instance so the exact listener added on attach can be removed on detach.
     */
    private val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus -> setPlayingState(hasFocus) }

    /**
     * These fields are assigned in setupPlayer, which runs from onViewCreated before onStart and
     * onResume reach the player.
     */
    private lateinit var exoPlayer: ExoVideoPlayer
    private lateinit var subscribeSubtitle: VideoTextCallback
    private lateinit var gpuImage: GPUImage
    private lateinit var gpuImageFilterGroup: FilterGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // With no arguments bundle, the defaults declared above stay in place.
        if (null != arguments) {
            videoRaw = arguments.getInt("VideoRaw")
            trimStartTime = arguments.getInt("video_trim_start_time")
            trimEndTime = arguments.getInt("video_trim_end_time")
            entrance = arguments.getSerializable("VideoEntrance") as SubscribeEntrance
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscribe_video_only, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        kotlin.run {
            // The style config comes from the activity-scoped view model; its plan is sent with
            // both playback reports.
            val vmStore = ViewModelProviders.of(activity!!)
            val vm = vmStore.get(SubscribeViewModel::class.java)
            styleCfg = vm.getStyleConfig()
        }

        // Playback follows window focus: losing focus pauses, and regaining it resumes through
        // startPlayback. The listener is on the window only while the view is attached to it.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.viewTreeObserver.removeOnWindowFocusChangeListener(focusListener)
            }
        })
        setupPlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val glsurfaceview = view?.findViewById<GLSurfaceView>(R.id.glsurfaceview)
        // queueEvent runs the dismissal on the GLSurfaceView's render thread, the thread that
        // draws the filter group the subtitle was attached to.
        glsurfaceview!!.queueEvent {
            subscribeSubtitle.onDismiss()
        }
    }

    /**
     * Prepare and release calls come in pairs: the legacy variants on resume and pause, and the
     * modern ones on start and stop.
     */
    override fun onPause() {
        super.onPause()
        exoPlayer.releaseForLegacyApi()
    }

    override fun onResume() {
        super.onResume()
        exoPlayer.prepareForLegacyApi()
    }

    override fun onStart() {
        super.onStart()
        exoPlayer.prepareForModernApi()
    }

    override fun onStop() {
        super.onStop()
        exoPlayer.releaseForModernApi()
        if (duration != 0) {
            // For example, a played position of 3333 in a duration of 10000 gives 333300 / 10000 =
            // 33.33, which rounds to 33.
            val progress = ((playedPosition * 100).toFloat() / duration).roundToInt()
            SubscribeReporter.reportSubPlayPer(progress, styleCfg?.plan!!, entrance.type)
        }

    }

    /**
     * Whenever the player resumes, or crosses into the next period in onPlayNext, GPUImage is
     * re-synced with the current position and playing state.
     */
    override fun onResumePlayer() {
        syncProgress()
    }

    override fun onPlayComplete() {
        SubscribeReporter.reportPlayEnd(styleCfg?.plan!!, entrance.type)
    }

    override fun onSeekComplete() {
    }

    override fun onProgressChanged(percent: Int) {
    }

    override fun onLoadingStatusChanged(statue: IMediaPlayerListener.LoadingStatue) {
    }

    override fun onPlayError(e: MediaPlayerException) {
    }

    override fun onPlayNext(index: Int, isPeriodTransition: Boolean) {
        if (isPeriodTransition) {
            syncProgress()
        }
    }

    /**
     * @param position  当前播放的位置
     */
    override fun onVideoSizeChanged(preparedDuration: Int, bufferingPosition: Int, loopCount: Int, isPrepared: Boolean,
                                  position: Long, totalDuration: Long) {
        // Forwards the player's position and total duration so GPUImage can time what it draws to
        // the video.
        gpuImage.updateProgress(position, totalDuration)
    }

    override fun onPausePlayer() {
        // Records where playback stopped for the percentage report in onStop, then tells GPUImage
        // that playback paused.
        playedPosition = exoPlayer.globalPosition
        this.duration = exoPlayer.totalDuration
        syncProgress()
    }

    override fun onFirstFrameRender(firstFrameTime: Int) {
        // A transparent background removes the thumbnail so the rendered video shows.
        view?.findViewById<GLSurfaceView?>(R.id.glsurfaceview)?.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun startPlayback() {
        // Resumes only while the window has focus, so nothing restarts playback behind another
        // window.
        if (playing) {
            exoPlayer.resumePlayback()
        }
    }

    private fun syncProgress() {
        gpuImage.updatePlayback(exoPlayer.globalPosition.toLong(), exoPlayer.isPlaying)
    }

    /**
     * Mirrors window focus as reported by focusListener. It starts true so playback is allowed
     * before any focus change arrives.
     */
    private var playing = true

    private fun setPlayingState(isPlaying: Boolean) {
        playing = isPlaying
        if (isPlaying) {
            startPlayback()
        } else {
            exoPlayer.pausePlayer()
        }
    }

    private fun setupPlayer() {
        // Returns without building anything when the fragment has no context.
        val context = this.context ?: return

        val mediaClips = ArrayList<MediaClip>()
        val mediaClip = MediaClip(context, videoRaw)
        // The frame takes the clip's scaled aspect ratio; for example, a scaled size of 720 by
        // 1280 gives 0.5625.
        view?.findViewById<AspectFrameLayout>(R.id.aspectFrameLayout)!!.setAspectRatio(mediaClip.videoInfo.scaledWidth.toDouble() / mediaClip.videoInfo.scaledHeight)
        mediaClips.add(mediaClip)
        // The clip's trim bounds are changed only for positive arguments, so its own start and end
        // stay in effect otherwise.
        if (trimStartTime > 0) {
            mediaClip.trim.startTime = trimStartTime.toLong()
        }

        if (trimEndTime > 0) {
            mediaClip.trim.endTime = trimEndTime.toLong()
        }

        exoPlayer = ExoVideoPlayer(context)
        gpuImage = GPUImage(WowApplication.getApplication())
        gpuImage.setListener(object : GPUImageListener {
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture) {
                // The player is configured only after GPUImage has created the SurfaceTexture. The
                // output surface is set before the playlist, the listener and looping, and prepare
                // is scheduled last.
                exoPlayer.setConfig(SurfaceTextureSource(surfaceTexture))
                exoPlayer.setPlaylist(mediaClips)
                exoPlayer.setListener(this@VideoFragment)
                exoPlayer.setLooping(true)
                exoPlayer.setLoopingSingle(true)
                exoPlayer.schedulePrepare(true)
            }

            override fun onFrameAvailable(timestampForOesMatrix: Long) {
                // Each decoded frame on the texture triggers one render request, so drawing
                // follows the video's frame rate.
                gpuImage.requestRender()
            }

            override fun onSizeChanged(width: Int, height: Int) {
            }
        })

        // The group starts with a pass-through filter, and the subtitle object later receives the
        // same group.
        gpuImageFilterGroup = FilterGroup()
        gpuImageFilterGroup.addFilter(PassThroughFilter())
        gpuImage.setFilter(gpuImageFilterGroup)
        gpuImage.setGLSurfaceView(view?.findViewById<GLSurfaceView>(R.id.glsurfaceview))
        gpuImage.setImageDimensions(mediaClip.videoInfo.width, mediaClip.videoInfo.height)
        gpuImage.setScaleType(GPUImageScaleType.NONE, false)
        gpuImage.setRotation(Rotation.fromInt(mediaClip.videoInfo.trimEnd))

        // The AGE_CAMERA entrance gets OldFilterSubscribeSubtitle and every other entrance gets
        // SubscribeSubTitleSimple; both are sized to the clip's scaled dimensions.
        subscribeSubtitle = when (entrance) {
            SubscribeEntrance.AGE_CAMERA -> OldFilterSubscribeSubtitle(context, mediaClip.videoInfo.scaledWidth, mediaClip.videoInfo.scaledHeight)
            else -> SubscribeSubTitleSimple(context, mediaClip.videoInfo.scaledWidth, mediaClip.videoInfo.scaledHeight)
        }
        subscribeSubtitle.onResult(gpuImageFilterGroup)

        // A thumbnail taken at the trim start fills the view until onFirstFrameRender clears it.
        view?.findViewById<GLSurfaceView>(R.id.glsurfaceview)!!.background = BitmapDrawable(resources, ThumbnailExtractor.extractThumbnail(context,
                (mediaClip.videoInfo as VideoInfo).path, 172800, trimStartTime.toLong()))
    }
}
