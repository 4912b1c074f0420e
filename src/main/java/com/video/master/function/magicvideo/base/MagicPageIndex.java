package com.video.master.function.magicvideo.base;

/**
 * Holds the page index currently shown. Fragments reach it through the host's getPageIndex.
 */
public interface MagicPageIndex {

    int getCurrentIndex();

    void setCurrentIndex(int index);

    /** Shows the theme of this magic id as the chosen one, without switching to it. */
    void selectMagicId(int magicId);

    /** The magic id of the theme shown as chosen. */
    int getResId();
}
