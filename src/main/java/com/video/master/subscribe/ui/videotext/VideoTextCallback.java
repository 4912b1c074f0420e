/*
 * Delivers either a resulting FilterGroup or a dismissal to whoever registered the callback.
 */
package com.video.master.subscribe.ui.videotext;

import com.video.master.gpuimage.filter.FilterGroup;

public interface VideoTextCallback {
    void onResult(FilterGroup filterGroup);

    void onDismiss();
}
