/*
 * Plays a video file, whose path arrives in the intent, on a SurfaceView inside a layout sized to
 * the video's aspect ratio, looping forever. onCreate reads the path, binds views and then
 * validates the file. For a valid file it sets the ratio, creates the player and registers the
 * surface callback. Playback itself starts only when the surface is created. The position is saved
 * on pause and on surface destruction, then restored by a seek once asynchronous preparation ends.
 * The player is released in onDestroy.
 */
package com.video.master.function.shot.supershot;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.base.activity.BaseActivity;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.FileUtil2;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.log.DebugLog;

import java.io.File;

import me.jessyan.autosize.internal.CancelAdapt;

public class SuperShotPreviewActivity extends BaseActivity implements CancelAdapt {

    private AspectFrameLayout aspectLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;

    private String videoPath;
    private MediaUtil.VideoInfo videoInfo;
    /**
     * Set and cleared by the surface callback; onRestart reads it to decide between waiting for a
     * new surface and resuming the player.
     */
    private boolean surfaceReady = false;
    /**
     * Milliseconds into the video; it starts at 0, is saved when playback pauses or the surface
     * goes away, and is passed to seekTo once the player is prepared.
     */
    private int playbackPosition = 0;


    private void initSurface() {
        // Returns early once a holder exists, so the callback is registered only once; later calls
        // rely on that callback firing surfaceCreated again.
        if (surfaceHolder != null) {
            return;
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                surfaceHolder = surfaceView.getHolder();
                // Playback waits for this point because setDisplay needs a live surface.
                startPlayback();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playbackPosition = mediaPlayer.getCurrentPosition();
                    // A stopped player cannot simply be started again; startPlayback resets it
                    // first when the surface returns.
                    mediaPlayer.stop();
                }
            }
        });
    }

    public static Intent createIntent(Context context, String absolutePath) {
        Intent intent = new Intent();
        intent.setClass(context, SuperShotPreviewActivity.class);
        intent.putExtra("KEY_VIDEO_PREVIEW_PATH", absolutePath);
        return intent;
    }

    // 数据读取
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("KEY_VIDEO_PREVIEW_PATH")) {
                // If the extra is absent, videoPath stays null and prepareVideo logs and returns
                // without creating a player.
                videoPath = bundle.getString("KEY_VIDEO_PREVIEW_PATH", null);
            }
        }
    }

    // 数据加载
    private void prepareVideo() {
        // On an empty or null path no player is created, leaving mediaPlayer null; onPause,
        // onRestart and releasePlayer all check for that.
        if (TextUtils.isEmpty(videoPath)) {
            DebugLog.info("VideoPreviewActivity", "视频路径为空");
            return;
        }

        File file = new File(videoPath);
        if (!file.exists() || !file.isFile() || !file.canRead()
                || !FileUtil2.isValidFile(file) || file.length() == 0) {
            DebugLog.info("VideoPreviewActivity", "视频路径有误");
            return;
        }

        videoInfo = MediaUtil.getVideoInfo(videoPath);
        // Width over height, swapped for 90 or 270 degree rotation. For example, 1920x1080 at 90
        // degrees gives 1080 / 1920 = 0.5625.
        double ratio = (double) videoInfo.getWidth() / (double) videoInfo.getHeight();
        if (videoInfo.getDegree() == 90 || videoInfo.getDegree() == 270) {
            ratio = (double) videoInfo.getHeight() / (double) videoInfo.getWidth();
        }
        aspectLayout.setAspectRatio(ratio);
        // The player must exist before the callback is registered, since surfaceCreated
        // immediately calls startPlayback on it.
        mediaPlayer = new MediaPlayer();
        initSurface();
    }

    // 控件绑定
    private void bindViews() {
        aspectLayout = (AspectFrameLayout) findViewById(R.id.ly_preview_ctrl);
        surfaceView = (SurfaceView) findViewById(R.id.sv_preview_player);
        findViewById(R.id.btn_super_shot_back).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        findViewById(R.id.video_list_preview_play).setVisibility(View.GONE);
    }

    private void startPlayback() {
        try {
            // reset returns the player to idle, so both a fresh player and one stopped by
            // surfaceDestroyed accept a new data source.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setDisplay(surfaceHolder);
            // prepareAsync returns at once; the prepared listener below seeks and starts later.
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Resumes from the saved position, which is 0 on the first play.
                    mediaPlayer.seekTo(playbackPosition);
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Uploads an error event with position "3", the path, and the two error codes
                    // joined by ";". Returning false means the error is not marked as handled.
                    StatisticsEvent event = new StatisticsEvent("u000_edit_play_error");
                    event.position = (String.valueOf(3));
                    event.content = (videoPath);
                    event.remark = (what + ";" + extra);
                    StatisticsTools.upload(event);
                    return false;
                }
            });
        } catch (Exception e) {
            // Any failure while setting up, such as an unreadable source, is only printed, and
            // nothing plays.
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Nulling the field after release keeps later lifecycle calls from touching a released
            // player.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_shot_video_preview);

        readIntentExtras();
        bindViews();
        prepareVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused only while playing, so a position saved earlier by surfaceDestroyed
        // is not overwritten by a stopped player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playbackPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the surface was destroyed, the surface callback restarts playback on surfaceCreated;
        // otherwise the paused player just resumes.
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
