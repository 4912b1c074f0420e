/*
 * Contract for a bottom-bar mode: attachBar builds the mode's views into the bar, and setData,
 * toggleSelect and setEditListener then feed it clips and a listener.
 */
package com.video.master.function.videolist.view;

import com.video.master.function.home.ThumbnailBean;

import java.util.List;

public interface EditDelegate {

    void toggleSelect(ThumbnailBean bean, boolean selected, VideoListBottomBar.SelectionListener listener);

    void setData(List<ThumbnailBean> paths);

    void attachBar(VideoListBottomBar bar);

    void setEditListener(VideoListBottomBar.BottomEditListener listener);
}
