package com.video.master.widget.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The PhotoView library's attacher (zoom, pan, rotation and taps of an ImageView), with the scale
 * at which the image first fits the view.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher implements IPhotoView {

    /** Told of the shown image's rectangle after each zoom or pan. */
    public interface OnMatrixChangeListener extends OnMatrixChangedListener {
    }

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * The scale from the image's own pixels to the view at zoom 1 (the fitted image), so that
     * getBaseScale() * getScale() turns image pixels into view pixels; 1 before an image is set.
     */
    public float getBaseScale() {
        ImageView view = getImageView();
        Drawable drawable = view == null ? null : view.getDrawable();
        RectF rect = getDisplayRect();
        if (drawable == null || rect == null || drawable.getIntrinsicWidth() <= 0) {
            return 1f;
        }
        return rect.width() / (drawable.getIntrinsicWidth() * getScale());
    }
}
