// Stand-in for the camera library's record listener (com.cgfay.media, not served by any registry).
package com.cgfay.media.recorder;

public interface l {
    /** Recording or merging failed. */
    void v(Throwable e);

    /** The clips were merged into one video. */
    void n(m result);
}
