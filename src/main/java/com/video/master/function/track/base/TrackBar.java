package com.video.master.function.track.base;

import android.view.View;

/**
 * setControlStyle(true) selects the pressed look, false the normal one.
 */
public interface TrackBar {

    /**
     * 获取控件的View引用
     * @return 控件的View引用
     */
    View getView();

    /**
     * 设置控制器控制样式
     * @param down 是否按下样式
     */
    void setControlStyle(boolean down);

    /**
     * 获取横向Bar的总宽度
     */
    int getHorizonBarTotalWidth();

    /**
     * 获取纵向Bar的总高度
     */
    int getVerticalBarTotalHeight();

}
