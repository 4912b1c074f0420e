package com.video.master.ui.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

/**
 * The zoomable image of the face crop screen: the PhotoView library's view, which also takes a
 * whole display matrix at once. Its drawing cache is on, as the crop cuts the visible picture
 * (getVisibleRectangleBitmap) from it.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
        setDrawingCacheEnabled(true);
    }

    public void applyMatrix(Matrix matrix) {
        setDisplayMatrix(matrix);
    }
}
