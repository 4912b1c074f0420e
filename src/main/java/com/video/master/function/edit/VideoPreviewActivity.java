/*
 * Plays a single local video file in a loop for preview. onCreate reads the path from the intent,
 * looks up the views, and then validates the file. If the file is valid, it sizes the layout to
 * the video's aspect ratio and creates a MediaPlayer. Playback starts only when the SurfaceView's
 * surface is created: startPlayback resets the player, prepares it asynchronously and starts it at
 * seekPosition. Pausing or losing the surface saves the current position so the next start resumes
 * there, and onDestroy releases the player.
 */
package com.video.master.function.edit;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.base.activity.BaseActivity;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.ui.CommonTitle;
import com.video.master.utils.FileUtil2;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.log.DebugLog;

import java.io.File;

/**
 * 视频预览界面
 */
public class VideoPreviewActivity extends BaseActivity {

    /**
     * Extra key shared by createIntent and readVideoPath; both must use the same string.
     */
    private final static String KEY_VIDEO_PREVIEW_PATH = "KEY_VIDEO_PREVIEW_PATH";

    private String videoPath;
    private MediaUtil.VideoInfo videoInfo;
    private MediaPlayer mediaPlayer;
    /**
     * Set by the surface callbacks; onRestart reads it to choose between waiting for a new surface
     * and resuming the player directly.
     */
    private boolean surfaceReady = false;
    private AspectFrameLayout aspectLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Playback position in milliseconds, saved on pause or surface loss and applied in onPrepared;
     * 0 starts from the beginning.
     */
    private int seekPosition = 0;

    /**
     * 处理SurfaceView,监听回调状态
     */
    private void initSurface() {
        // Guards against adding a second callback, which would run startPlayback twice per surface
        // creation.
        if (surfaceHolder != null) {
            return;
        }
        surfaceHolder = surfaceView.getHolder();
        //Android特有的一个参数，设置surface的类型为SURFACE_TYPE_PUSH_BUFFERS
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                surfaceHolder = surfaceView.getHolder();
                // The player can only render once a surface exists, so playback is triggered here
                // rather than in onCreate.
                startPlayback();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                // The position is saved before stop so it survives the stop; a paused player is
                // skipped because onPause already saved its position.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    seekPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.stop();
                }
            }
        });
    }

    public static Intent createIntent(Context context, String path) {
        Intent intent = new Intent();
        intent.setClass(context, VideoPreviewActivity.class);
        intent.putExtra(KEY_VIDEO_PREVIEW_PATH, path);
        return intent;
    }

    /**
     * 读取视频路径
     */
    private void readVideoPath() {
        Bundle bundle = getIntent().getExtras();
        // 获取视频路径
        if (bundle != null && bundle.containsKey(KEY_VIDEO_PREVIEW_PATH)) {
            videoPath = bundle.getString(KEY_VIDEO_PREVIEW_PATH, null);
        }
    }

    private void prepareVideo() {
        //视频路径不能为空且必须存在
        if (TextUtils.isEmpty(videoPath)) {
            DebugLog.info("VideoPreviewActivity", "视频路径为空");
            return;
        }
        File file = new File(videoPath);
        // Any failing check leaves mediaPlayer null and no surface callback installed, so the
        // screen stays without playback.
        if (!file.exists() || !file.isFile() || !file.canRead() || !FileUtil2.isSupportedFile(file) || file.length() == 0) {
            DebugLog.info("VideoPreviewActivity", "视频路径有误");
            return;
        }
        //设置Ui的宽高比
        videoInfo = MediaUtil.getVideoInfo(videoPath);
        // For a 1920x1080 video, the aspect is 1920/1080 ≈ 1.78; with a rotation of 90 or 270 it
        // is swapped to 1080/1920 = 0.5625 to match the displayed orientation.
        double aspect = 1.0 * videoInfo.getWidth() / videoInfo.getHeight();
        if (videoInfo.getDegree() == 90 || videoInfo.getDegree() == 270) {
            aspect = 1.0 * videoInfo.getHeight() / videoInfo.getWidth();
        }
        aspectLayout.setAspectRatio(aspect);

        // initSurface is called only after the player exists, so the callback's startPlayback
        // always has a player to use.
        mediaPlayer = new MediaPlayer();
        initSurface();
    }

    private void initViews() {

        aspectLayout = findViewById(R.id.ly_preview_ctrl);
        surfaceView = findViewById(R.id.sv_preview_player);

        //初始化标题
        CommonTitle commonTitle = findViewById(R.id.video_list_preview_title);
        commonTitle.setBackGroundColor(R.color.black);
        commonTitle.setOnBackListener(new CommonTitle.OnBackListener() {
            @Override
            public void onBack() {
                finish();
            }
        });

        // The confirm and play controls in the shared layout are hidden because this screen only
        // previews.
        findViewById(R.id.video_list_preview_confirm).setVisibility(View.GONE);
        findViewById(R.id.video_list_preview_play).setVisibility(View.GONE);
    }

    private void startPlayback() {
        try {
            //复位到Idle状态
            mediaPlayer.reset();
            //设置音频流的类型setAudioStreamType(int streamtype) ;
            //通知系统它所使用的音频流类型，他的值和平台是相关的。这是一个决定硬件音量控制的指导。使用当前默认的音乐音量控制。
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // reset first returns the player to Idle, which setDataSource needs; this lets the
            // method run again after a stop caused by a lost surface.
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            // Looping may be set while preparing, so the video repeats once it is started in
            // onPrepared.
            mediaPlayer.setLooping(true);

            //设置播放器监听器
            //加载资源完毕，准备播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Seeking before start restores the position saved by onPause or
                    // surfaceDestroyed.
                    mediaPlayer.seekTo(seekPosition);
                    mediaPlayer.start();
                }
            });

            //出现错误，上报一些信息
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    StatisticsEvent event = new StatisticsEvent("u000_edit_play_error");
                    event.result = "3";
                    event.value = videoPath;
                    // Packs both error codes into one string, e.g. what 1 and extra 5 give "1;5".
                    event.detail = what + ";" + extra;
                    StatisticsTools.upload(event);
                    // Returning false marks the error unhandled, so MediaPlayer goes on to call
                    // its completion listener; none is set here.
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放播放器
     * 停止，释放，置空
     *
     */
    private void releasePlayer() {
        //如果当前播放器不为空
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_preview);

        //读取视频路径
        readVideoPath();
        //初始化界面
        initViews();
        //准备播放
        prepareVideo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放播放器
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //onPause时暂停播放并记录进度
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Without a surface, playback waits for surfaceCreated, where the callback already
        // registered calls startPlayback again; with a surface, the paused player resumes
        // directly.
        if (!surfaceReady) {
            initSurface();
        } else if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
