package com.video.master.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/** A VideoView that can loop, start by itself once ready, and pause and go on again. */
public class MySimpleVideoView extends VideoView {
    private boolean looping;
    private boolean startWhenReady;
    private boolean prepared;

    public MySimpleVideoView(Context context) {
        this(context, null);
    }

    public MySimpleVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnPreparedListener(this::onVideoPrepared);
        // a video that cannot be played leaves the view empty; no dialog is shown
        setOnErrorListener((mp, what, extra) -> true);
    }

    private void onVideoPrepared(MediaPlayer player) {
        prepared = true;
        player.setLooping(looping);
        if (startWhenReady) {
            start();
        }
    }

    public void setVideoUri(Uri uri) {
        prepared = false;
        setVideoURI(uri);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setStartWhenReady(boolean startWhenReady) {
        this.startWhenReady = startWhenReady;
    }

    /** Goes on playing where it paused, once the video is ready. */
    @Override
    public void resume() {
        if (prepared) {
            start();
        } else {
            startWhenReady = true;
        }
    }

    public void release() {
        prepared = false;
        stopPlayback();
    }
}
