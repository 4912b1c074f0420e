package com.video.master.function.edit.collage;

import com.video.master.function.edit.text.bean.TextBean;

/**
 * Picking a photo for a collage sticker.
 */
public class CollagePhotoSelector {

    /**
     * Posted when the user picked a photo for a collage: bean is the sticker that shows it.
     */
    public static class PhotoSelectedEvent {
        public final TextBean bean;

        public PhotoSelectedEvent(TextBean bean) {
            this.bean = bean;
        }
    }
}
