package com.video.master.function.magicvideo.base;

/**
 * Holds the page index currently shown. Fragments reach it through the host's getPageIndex.
 */
public interface MagicPageIndex {

    int getCurrentIndex();

    void setCurrentIndex(int index);
}
