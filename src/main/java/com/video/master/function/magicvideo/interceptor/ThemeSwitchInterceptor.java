package com.video.master.function.magicvideo.interceptor;

import com.video.master.function.magicvideo.entity.MagicVideoListData;

/**
 * One link of a chain that may stop a theme switch: {@link #intercept} decides for itself and
 * usually asks the links appended after it through {@link #interceptNext}.
 */
public abstract class ThemeSwitchInterceptor {

    private ThemeSwitchInterceptor next;

    /** Returns true to stop the switch to the given theme. */
    public abstract boolean intercept(MagicVideoListData data);

    protected boolean interceptNext(MagicVideoListData data) {
        return next != null && next.intercept(data);
    }

    /** Adds a link at the end of the chain. */
    public void append(ThemeSwitchInterceptor interceptor) {
        if (next == null) {
            next = interceptor;
        } else {
            next.append(interceptor);
        }
    }

    public void clear() {
        next = null;
    }
}
