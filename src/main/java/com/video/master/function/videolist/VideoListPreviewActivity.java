/*
 * Shows a full-screen preview of one picked item, opened for result with its Uri, its current
 * selection, whether it is a video and whether it can be processed. A picture is loaded into an
 * ImageView through Glide; a video shows its first frame as the SurfaceView background and plays,
 * looped, through a MediaPlayer that is prepared again each time the surface is created. Tapping
 * the checkbox toggles the selection and closes the screen at once. Every exit goes through
 * onBack, which returns the Uri, the final selection and a flag telling the caller whether
 * anything changed.
 */
package com.video.master.function.videolist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.edit.data.MediaFileInfo;
import com.video.master.function.edit.data.VideoInfo;
import com.video.master.function.edit.data.VideoInfo2;
import com.video.master.function.videolist.view.VideoListCheckBox;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.ui.CommonTitle;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

/**
 * 选择视频预览
 */
public class VideoListPreviewActivity extends BaseActivity implements CommonTitle.OnBackListener {

    public static final String KEY_VIDEO_PREVIEW_PATH = "KEY_VIDEO_PREVIEW_PATH";
    public static final String KEY_VIDEO_PREVIEW_CHECK = "KEY_VIDEO_PREVIEW_CHECK";
    public static final String KEY_VIDEO_PREVIEW_TYPE = "KEY_VIDEO_PREVIEW_TYPE";
    public static final String KEY_VIDEO_PREVIEW_DO_NOTHING = "KEY_VIDEO_PREVIEW_DO_NOTHING";
    public static final String KEY_VIDEO_PREVIEW_CAN_ENCODE_DECODE = "KEY_VIDEO_PREVIEW_CAN_ENCODE_DECODE";
    private static final String TAG = "VideoListPreviewActivity";
    public VideoListCheckBox confirmCheckBox;
    private Uri videoUri;
    private RelativeLayout rootLayout;
    private CommonTitle titleBar;
    private AspectFrameLayout previewControlLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private ImageView thumbnailView;
    private ImageView playButton;
    private VideoInfo2 videoInfo;
    /**
     * Stays true when the extras lack the path key, so such a launch is treated as a video.
     */
    private boolean isVideo = true;
    private boolean checked = false;
    private boolean canEncodeDecode = true;
    /**
     * Snapshot of the selection at launch, compared with checked in onBack.
     */
    private boolean initialChecked = false;
    /**
     * Set and cleared by the surface callbacks; pause and taps do nothing with the player while it
     * is false.
     */
    private boolean surfaceReady = false;
    /**
     * False from the start of each preparePlayer until onPrepared fires, so taps during
     * preparation only show the play button.
     */
    private boolean playerPrepared = false;
    /**
     * Playback position in milliseconds, saved on pause or surface loss and restored by the seek
     * in onPrepared.
     */
    private int playPosition = 0;

    public static void startPreview(Activity activity, Uri videoUri, boolean checked, boolean canEncodeDecode, boolean isVideo) {
        Intent intent = new Intent();
        intent.setClass(activity, VideoListPreviewActivity.class);
        intent.putExtra(KEY_VIDEO_PREVIEW_PATH, videoUri);
        intent.putExtra(KEY_VIDEO_PREVIEW_CHECK, checked);
        intent.putExtra(KEY_VIDEO_PREVIEW_TYPE, isVideo);
        intent.putExtra(KEY_VIDEO_PREVIEW_CAN_ENCODE_DECODE, canEncodeDecode);
        // Request code 201; the caller gets the extras set in onBack through onActivityResult.
        activity.startActivityForResult(intent, 201);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_preview);
        // Extras must be read first, because initViews branches on isVideo and uses videoUri, and
        // setupPlayer needs the views initViews finds.
        readExtras();
        initViews();
        if (isVideo) {
            setupPlayer();
            VideoEditStats.reportRaw("c000_edit_select_pre");
        } else {
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            Glide.with(this).load(videoUri)
                    .apply(options).into(thumbnailView);
            VideoEditStats.reportRaw("c000_edit_select_pre_pic");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a stop the surface may have been destroyed, so a callback is registered again; its
        // surfaceCreated then prepares the player anew.
        if (isVideo && !surfaceReady) {
            initSurfaceCallback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isVideo) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isVideo) {
            releasePlayer();
        }
    }

    /**
     * 读取传来的参数
     */
    private void readExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The other extras are read only with the path; without it all keep their defaults.
            if (bundle.containsKey(KEY_VIDEO_PREVIEW_PATH)) {
                videoUri = bundle.getParcelable(KEY_VIDEO_PREVIEW_PATH);
                checked = bundle.getBoolean(KEY_VIDEO_PREVIEW_CHECK, false);
                isVideo = bundle.getBoolean(KEY_VIDEO_PREVIEW_TYPE, true);
                canEncodeDecode = bundle.getBoolean(KEY_VIDEO_PREVIEW_CAN_ENCODE_DECODE, true);
                initialChecked = checked;
            }
        }

        // With no Uri, videoInfo stays null and setupPlayer later returns without creating a
        // player.
        if (videoUri == null) {
            DebugLog.info(TAG, "视频路径为空");
            return;
        }

        String type = FileUtils2.getType(this, videoUri);
        DebugLog.info(TAG, "视频路径为空");
        // An unknown type also leaves videoInfo null; png, jpg and jpeg (compared
        // case-sensitively) become MediaFileInfo and everything else VideoInfo.
        if (type == null) {
            return;
        }
        if (type.equals("png") || type.equals("jpg") || type.equals("jpeg")) {
            videoInfo = new MediaFileInfo(this, videoUri);
        } else {
            videoInfo = new VideoInfo(this, videoUri);
        }

    }

    /**
     * 设置播放视图比例
     */
    private void setupPlayer() {
        if (videoInfo == null) {
            return;
        }
        // Example: 1920 by 1080 gives about 1.78; when getTrimEnd() is 90 or 270 the ratio is
        // inverted to 0.5625.
        double ratio = (double) videoInfo.getWidth() / (double) videoInfo.getHeight();
        if (videoInfo.getTrimEnd() == 90 || videoInfo.getTrimEnd() == 270) {
            ratio = (double) videoInfo.getHeight() / (double) videoInfo.getWidth();
        }
        previewControlLayout.setAspectRatio(ratio);
        // The player must exist before the callback is registered, since surfaceCreated prepares
        // it right away.
        mediaPlayer = new MediaPlayer();
        initSurfaceCallback();
    }

    private void initSurfaceCallback() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                DebugLog.debug(TAG, "surfaceCreated");
                surfaceReady = true;
                surfaceHolder = surfaceView.getHolder();
                // Preparation restarts on every surface creation, because the player is stopped
                // when the surface goes away.
                preparePlayer();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                DebugLog.debug(TAG, "surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                DebugLog.debug(TAG, "surfaceDestroyed");
                surfaceReady = false;
                // The position is saved only if the player was playing.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.stop();
                }
            }
        });
    }

    private void initViews() {
        //base view init
        rootLayout = (RelativeLayout) findViewById(R.id.activity_video_preview_root);
        previewControlLayout = (AspectFrameLayout) findViewById(R.id.ly_preview_ctrl);
        playButton = (ImageView) findViewById(R.id.video_list_preview_play);
        surfaceView = (SurfaceView) findViewById(R.id.sv_preview_player);
        thumbnailView = (ImageView) findViewById(R.id.video_list_preview_iv);
        if (isVideo) {
            playButton.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            thumbnailView.setVisibility(View.GONE);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.info(TAG, "mSurfaceView onClick---");
                    // Before the surface exists, without a player, or before it is prepared, a tap
                    // only shows the play button.
                    if (!surfaceReady || mediaPlayer == null || !playerPrepared) {
                        playButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setVisibility(View.VISIBLE);

                        VideoEditStats.reportRaw("c000_edit_select_pre_pa");
                    } else {
                        mediaPlayer.start();
                        playButton.setVisibility(View.GONE);

                        VideoEditStats.reportRaw("c000_edit_select_pre_pl");
                    }
                }
            });
            // Time 0 shows the frame at the start as a still cover until video rendering begins.
            showFirstFrame(videoUri, 0);
        } else {
            playButton.setVisibility(View.GONE);
            surfaceView.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);
        }

        titleBar = (CommonTitle) findViewById(R.id.video_list_preview_title);
        titleBar.setBackGroundColor(android.R.color.background_dark);
        titleBar.setOnBackListener(this);

        confirmCheckBox = (VideoListCheckBox) findViewById(R.id.video_list_preview_confirm);
        confirmCheckBox.updateChecked(checked, false);
        confirmCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item that cannot be processed is never toggled; the user only sees a toast.
                if (!canEncodeDecode) {
                    ToastUtils2.showToast(WowApplication.getApplication(), WowApplication.getApplication().getResources().getString(R.string.video_too_large));
                    return;
                }
                checked = !checked;
                confirmCheckBox.updateChecked(checked, false);
                if (isVideo) {
                    if (checked) {
                        VideoEditStats.reportRaw("c000_edit_select_pre_sel");
                    } else {
                        VideoEditStats.reportRaw("c000_edit_select_pre_unsel");
                    }
                } else {
                    if (checked) {
                        VideoEditStats.reportRaw("c000_edit_select_pre_sel_pic");
                    } else {
                        VideoEditStats.reportRaw("c000_edit_select_pre_unsel_pic");
                    }
                }
                // Toggling ends the preview at once, so the new selection is returned through
                // onBack.
                onBackPressed();
            }
        });
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Before the surface exists the player has not been prepared, so there is nothing to
        // pause.
        if (!isVideo || !surfaceReady) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置视频资源
     */
    private void preparePlayer() {
        try {
            playerPrepared = false;
            // Reset returns the player to idle, which setDataSource requires when the surface is
            // created again.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(VideoListPreviewActivity.this, videoUri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playerPrepared = true;
                    // Only seeks to the saved position; playback starts when the user taps the
                    // surface.
                    mediaPlayer.seekTo(playPosition);
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        DebugLog.debug(TAG, "onInfo---MEDIA_INFO_VIDEO_RENDERING_START");
                        if (surfaceView != null) {
                            // The first-frame background set by showFirstFrame is cleared so the
                            // video frames behind it show through.
                            surfaceView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    return false;
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    StatisticsEvent event = new StatisticsEvent("u000_edit_play_error");
                    event.count = "1";
                    event.uri = videoUri.toString();
                    event.detail = what + ";" + extra;
                    StatisticsTools.upload(event);
                    // Returning false lets MediaPlayer go on to call its completion listener.
                    return false;
                }
            });
        } catch (Exception e) {
            // A failure here leaves playerPrepared false, so taps only show the play button.
            e.printStackTrace();
        }
    }

    /**
     * 释放播放需要的资源
     */
    private void releasePlayer() {
        try {
            if (mediaPlayer != null && isVideo) {
                // stop() can throw IllegalStateException in some player states, and its own catch
                // lets release() still run.
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Detaching the display before release, then nulling the field, makes the later
                // null checks skip the player.
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBack() {
        Intent intent = new Intent();
        // The flag is set exactly when checked equals initialChecked; e.g. opened selected and
        // toggled once, it is absent and the caller should apply the change.
        if ((initialChecked && checked) || (!initialChecked && !checked)) {
            intent.putExtra(KEY_VIDEO_PREVIEW_DO_NOTHING, true);
        }
        intent.putExtra(KEY_VIDEO_PREVIEW_PATH, videoUri);
        intent.putExtra(KEY_VIDEO_PREVIEW_CHECK, checked);
        // Always RESULT_OK, whether or not anything changed.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path, so the caller always gets a result.
        onBack();
    }

    /**
     * 获取第一帧图 用做封面
     */
    private void showFirstFrame(Uri uri, long time) {
        DebugLog.debug(TAG, "showThemeMask---time=" + time);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(VideoListPreviewActivity.this, uri);
            // The time is in microseconds, as MediaMetadataRetriever expects.
            Bitmap tmp = retriever.getFrameAtTime(time);
            BitmapDrawable tmpBitmap = new BitmapDrawable(tmp);
            if (surfaceView != null) {
                surfaceView.setBackgroundDrawable(tmpBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Releasing in finally frees the retriever even when reading the frame fails.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
