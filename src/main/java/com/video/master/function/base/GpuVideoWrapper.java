/*
 * Connects an ExoVideoPlayer to a GPUImage renderer that draws into a GLSurfaceView, and follows a
 * LifecycleOwner to prepare and release the player. The Builder gathers the views, owner and
 * callback, and the constructor registers this object as a lifecycle observer. initPlayer must run
 * next, because most methods use mediaPlayer and gpuImage without null checks. When GPUImage
 * delivers its SurfaceTexture, the player is bound to it and any queued action runs, which is how
 * setClip defers playlist setup until a surface exists. Player events go to VideoWrapperCallback
 * and to the renderer's play state.
 */
package com.video.master.function.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.function.edit.data.ClipSequence;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.VideoInfo2;
import com.video.master.function.edit.player.ExoVideoPlayer;
import com.video.master.function.edit.player.IMediaPlayerListener;
import com.video.master.function.edit.player.MediaPlayerException;
import com.video.master.function.edit.player.SurfaceTextureSource;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.gpuimage.filter.GPUImageFactory;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GpuVideoWrapper implements IMediaPlayerListener, GPUImageListener, LifecycleObserver {
	private Context context;
	/**
	 * The playlist passed to the player: one entry for a plain clip, or every clip of a
	 * ClipSequence.
	 */
	private List<MediaClip> clips = new ArrayList<>(3);
	private boolean looping;
	private boolean autoPlay;
	private LifecycleOwner lifecycleOwner;
	private MediaClip currentData;
	private ExoVideoPlayer mediaPlayer;
	private GLSurfaceView surfaceView;
	private GPUImage gpuImage;
	/**
	 * Written in onSurfaceReady and read by runWhenReady and the lifecycle handlers; volatile so
	 * that a write made on another thread is seen.
	 */
	private volatile boolean surfaceReady;
	/**
	 * Holds only one action, so a second runWhenReady before the surface is ready replaces the
	 * first.
	 */
	private Runnable pendingAction;
	private AspectFrameLayout aspectLayout;
	private VideoWrapperCallback callback;
	private ImageFilter filter;
	/**
	 * False until the first setClip action runs; it chooses between a first prepare and a source
	 * reload.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public void onSurfaceReady(SurfaceTexture surfaceTexture) {
		// Config, listener and play-when-ready are set before surfaceReady and before the queued
		// action, so that action always sees a configured player.
		mediaPlayer.setConfig(new SurfaceTextureSource(surfaceTexture));
		mediaPlayer.setListener(this);
		mediaPlayer.setPlayWhenReady(autoPlay);
		surfaceReady = true;
		if (pendingAction != null) {
			Runnable action = pendingAction;
			// Cleared before running, so the action can never run a second time on a later surface
			// callback.
			pendingAction = null;
			action.run();
		}
	}

	public void onVideoReleased() {

	}

	@Override
	public void onLoadingStatusChanged(LoadingStatue statue) {

	}

	@Override
	public void onResumePlayer() {
		refreshProgress();
		gpuImage.setProgress(mediaPlayer.getGlobalPosition(), mediaPlayer.getTotalDuration());
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int degree, boolean isVideo, long minTimeStamp, long maxTimeStamp) {
		// The renderer's progress range follows the new media's minimum and maximum timestamps.
		gpuImage.setProgress(minTimeStamp, maxTimeStamp);
	}

	public void onBufferingUpdate(int percent, int source) {

	}

	@Override
	public void onPlayError(MediaPlayerException exception) {

	}

	@Override
	public void onFirstFrameRender(int position) {
		if (surfaceView != null) {
			surfaceView.setBackgroundColor(Color.TRANSPARENT);
			// Shrinking the height by one pixel and restoring MATCH_PARENT on the next post forces
			// two layout passes. Example: 1080x607 becomes 1080x606, then fills the parent again.
			// aspectLayout must be non-null here even though only surfaceView is checked.
			int width = aspectLayout.getWidth();
			int height = aspectLayout.getHeight();
			ViewGroup.LayoutParams layoutParams = aspectLayout.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height - 1;
			aspectLayout.setLayoutParams(layoutParams);
			aspectLayout.post(() -> {
				ViewGroup.LayoutParams params = aspectLayout.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				aspectLayout.setLayoutParams(params);
			});
		}
	}

	@Override
	public void onPlayNext(int index, boolean isPeriodTransition) {

	}

	public void setFilter(ImageFilter filter) {
		// The previous filter is removed first, so only one filter set through this method is
		// active at a time.
		if (this.filter != null) {
			gpuImage.removeFilter(this.filter);
		}
		this.filter = filter;
		// callback.onReady fires from addFilter's completion callback, and requestRender then
		// redraws with the new filter.
		gpuImage.addFilter(filter, () -> {
			if (callback != null) {
				callback.onReady();
			}
		});
		gpuImage.requestRender();
	}

	public ExoVideoPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void initPlayer() {
		// Creates both the player and the renderer; it must run after the constructor and before
		// setClip or any lifecycle event that touches them.
		mediaPlayer = new ExoVideoPlayer(context);
		mediaPlayer.setProgressListener(integer -> {
			// Per-clip progress reaches the renderer only for a single clip. Sequences are updated
			// through setProgress in onVideoSizeChanged.
			if (clips.size() == 1) {
				gpuImage.getRenderer().updateProgress(integer);
			}
		});

		gpuImage = new GPUImage(WowApplication.getApplication());
		gpuImage.setListener(this);
		gpuImage.setOutputSize(0, 0);
		gpuImage.setRotation(Rotation.NORMAL);
		gpuImage.setGLSurfaceView(surfaceView);
		gpuImage.setScaleType(GPUImageScaleType.NONE, false);
	}

	@Override
	public void onProgressChanged(int position) {
		if (callback != null) {
			callback.onProgress(position);
		}
	}

	@Override
	public void onPausePlayer() {
		if (callback != null) {
			callback.onPause();
		}
		refreshProgress();
	}

	public void pausePlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.pausePlayer();
		}
	}

	public void restartPlayback() {
		// When the player has stopped, the renderer is reset to position 0 and not playing before
		// playback resumes.
		if (mediaPlayer.isStateStopped()) {
			gpuImage.updatePlayState(0, false);
		}
		mediaPlayer.resumePlayback();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onDestroy() {
		try {
			mediaPlayer.resetToStart();
			// Shared GPU resources and the filter are released on the GLSurfaceView's render
			// thread through queueEvent. A Throwable is only printed, so the observer is still
			// removed afterwards.
			surfaceView.queueEvent(() -> {
				GPUImageFactory.releaseSharedResources();
				if (filter != null) {
					filter.destroy();
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
		lifecycleOwner.getLifecycle().removeObserver(this);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void onPause() {
		// Release is unconditional, while the matching prepare in onResume runs only once a
		// surface exists.
		mediaPlayer.releaseForLegacyApi();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void onResume() {
		if (surfaceReady) {
			mediaPlayer.prepareForLegacyApi();
		}
	}

	/**
	 * Start and stop drive the "modern" prepare and release pair, while resume and pause drive the
	 * "legacy" pair.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart() {
		if (surfaceReady) {
			mediaPlayer.prepareForModernApi();
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onStop() {
		mediaPlayer.releaseForModernApi();
	}

	public void syncProgress() {
		// Runs directly on the main thread and otherwise posts to it. In both cases it replays
		// from the start and resets the renderer to position 0 with the current playing flag.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			mediaPlayer.replayFromStart();
			gpuImage.updatePlayState(0, mediaPlayer.isPlaying());
		} else {
			ThreadUtils.runOnMain(() -> {
				mediaPlayer.replayFromStart();
				gpuImage.updatePlayState(0, mediaPlayer.isPlaying());
			});
		}
	}

	public void runWhenReady(Runnable action) {
		if (surfaceReady) {
			action.run();
		} else {
			pendingAction = action;
		}
	}

	/**
	 * Changes the existing layout params in place, so requestLayout is needed to apply them.
	 */
	public void setContainerHeight(int height) {
		aspectLayout.getLayoutParams().height = height;
		aspectLayout.requestLayout();
	}

	public void onSeekComplete(long position) {
		gpuImage.requestRender();
	}

	public void setClip(MediaClip data) {
		// WRAP_CONTENT lets the aspect ratio set below decide the container's height.
		setContainerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		currentData = data;
		VideoInfo2 info;
		if (data instanceof ClipSequence) {
			clips.clear();
			clips.addAll(((ClipSequence) data).getClips());
			info = data.getVideoInfo();
		} else {
			clips.clear();
			clips.add(data);
			info = currentData.getVideoInfo();
		}

		// Example: a scaled size of 1920x1080 gives a ratio of about 1.778. A scaled height of 0
		// gives Infinity or NaN under float division rather than an exception.
		float ratio = ((float) info.getScaledWidth()) / info.getScaledHeight();
		aspectLayout.setAspectRatio(ratio);
		runWhenReady(() -> {
			gpuImage.setVideoInfo(info);
			mediaPlayer.setPlaylist(clips);
			// The first clip sets looping and schedules a prepare; later clips only reload the
			// sources of the new playlist.
			if (initialized.get()) {
				mediaPlayer.reloadSources();
			} else {
				mediaPlayer.setLooping(looping);
				mediaPlayer.schedulePrepare(true);
			}
			initialized.set(true);
			if (callback != null) {
				callback.onClipChanged(data);
			}
		});
	}

	public void showLoading(boolean show) {
		updateLoading(show, Color.BLACK, false);
	}

	/**
	 * Shows the shared LoadingView over aspectLayout in the given color. Hiding either animates
	 * the dismissal or resets it at once.
	 */
	public void updateLoading(boolean shouldShow, int color, boolean autoDimiss) {
		if (shouldShow) {
			LoadingView.getInstance(WowApplication.getApplication()).showWithColor(
					aspectLayout, color, null);
		} else {
			if (autoDimiss) {
				LoadingView.getInstance(WowApplication.getApplication()).dismissAnimated();
			} else {
				LoadingView.getInstance(WowApplication.getApplication()).reset();
			}
		}
	}

	private GpuVideoWrapper(Builder builder) {
		looping = builder.looping;
		autoPlay = builder.autoPlay;
		lifecycleOwner = builder.lifecycleOwner;
		surfaceView = builder.surfaceView;
		aspectLayout = builder.aspectLayout;
		callback = builder.callback;
		// A Fragment supplies getContext, which is null if the fragment isn't attached; any other
		// owner is cast to AppCompatActivity and throws if it is not one.
		if (lifecycleOwner instanceof Fragment) {
			context = ((Fragment) lifecycleOwner).getContext();
		} else {
			context = (AppCompatActivity) lifecycleOwner;
		}
		lifecycleOwner.getLifecycle().addObserver(this);
	}

	@Override
	public void onSeekComplete() {
		if (callback != null) {
			callback.onSeekStart();
		}
	}

	@Override
	public void onPlayComplete() {
		if (callback != null) {
			callback.onResume();
		}
		refreshProgress();
	}

	public void refreshProgress() {
		// Pushes the player's global position and playing flag to the renderer.
		int position = mediaPlayer.getGlobalPosition();
		gpuImage.updatePlayState(position, mediaPlayer.isPlaying());
	}


	/**
	 * Every setting is optional and defaults to false or null. lifecycleOwner is still required,
	 * because the constructor dereferences it, and surfaceView and aspectLayout are used by later
	 * calls.
	 */
	public static class Builder {
		private boolean looping;
		private boolean autoPlay;
		private LifecycleOwner lifecycleOwner;
		private GLSurfaceView surfaceView;
		private AspectFrameLayout aspectLayout;
		private VideoWrapperCallback callback;

		public GpuVideoWrapper build() {
			return new GpuVideoWrapper(this);
		}

		public Builder setAspectLayout(AspectFrameLayout aspectLayout) {
			this.aspectLayout = aspectLayout;
			return this;
		}

		public Builder setAutoPlay(boolean autoPlay) {
			this.autoPlay = autoPlay;
			return this;
		}

		public Builder setLifecycleOwner(LifecycleOwner lifecycleOwner) {
			this.lifecycleOwner = lifecycleOwner;
			return this;
		}

		public Builder setLooping(boolean looping) {
			this.looping = looping;
			return this;

		}

		public Builder setSurfaceView(GLSurfaceView surfaceView) {
			this.surfaceView = surfaceView;
			return this;
		}

		public Builder setCallback(VideoWrapperCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
