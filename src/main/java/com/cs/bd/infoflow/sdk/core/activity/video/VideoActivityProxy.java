/*
 * Plays one video item in a VideoPlayer that fills the page. The item comes from the JSON in the
 * intent's "info_bean" extra. The player pauses when the page pauses and is released when it is
 * destroyed.
 */
package com.cs.bd.infoflow.sdk.core.activity.video;

import android.app.Activity;
import android.os.Bundle;

import com.cs.bd.infoflow.sdk.core.activity.base.ActivityProxy;
import com.cs.bd.infoflow.sdk.core.activity.news.NewsActivityProxy;
import com.cs.bd.infoflow.sdk.core.helper.play.VideoPlayer;
import com.cs.bd.infoflow.sdk.core.noti.NotiBean;
import com.cs.bd.infoflow.sdk.core.util.Logger;

import org.json.JSONException;

/**
 * The video detail page: the player page plays the item that the intent carries ("info_bean",
 * its extra being the video id).
 */
public class VideoActivityProxy extends ActivityProxy {
    private VideoPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Activity activity = getActivity();
        player = new VideoPlayer(activity);
        // initViews runs before the player becomes the content view, so its child views exist once
        // it is shown.
        player.initViews();
        activity.setContentView(player);
        String json = activity.getIntent().getStringExtra(NewsActivityProxy.EXTRA_INFO_BEAN);
        try {
            NotiBean bean = NotiBean.parse(json);
            // The item's extra fills both the first and the third argument, and the title fills
            // the second.
            player.showVideo(bean.getExtra(), bean.getTitle(), bean.getExtra(), null);
        } catch (JSONException e) {
            // Only a JSONException is caught here. The player then stays empty and a log line is
            // written.
            Logger.log("VideoActivityProxy", "onCreate: no video in ", json);
        }
    }

    @Override
    public void onPause() {
        // Pausing happens only while the player is playing, so a video that has stopped or never
        // started is left alone.
        if (player.isPlaying()) {
            player.pauseVideo();
        }
    }

    @Override
    public void onDestroy() {
        player.release();
    }
}
