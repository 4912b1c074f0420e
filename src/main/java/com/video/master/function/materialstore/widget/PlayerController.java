package com.video.master.function.materialstore.widget;

/** What a surface callback may do with the player that shows on that surface. */
public interface PlayerController {
    void start();

    void pause();

    void seekTo(int positionMs);

    boolean isPlaying();

    /** Plays on where it stopped. */
    void onResume();
}
