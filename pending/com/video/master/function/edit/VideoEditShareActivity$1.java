package com.video.master.function.edit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

/**
 * Builds a square, center-cropped thumbnail from the first frame, scaled to thumbnailView's
 * height. It runs via post(), so the view has been attached.
 */
class VideoEditShareActivity$1 implements Runnable {
    final/* synthetic */ VideoEditShareActivity this$0;
    
    VideoEditShareActivity$1(final VideoEditShareActivity this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        final String path = this.this$0.videoInfo.getPath();
        try {
            mediaMetadataRetriever.setDataSource(path);
            // 2 is MediaMetadataRetriever.OPTION_CLOSEST_SYNC. A null or empty frame leaves the
            // thumbnail unchanged.
            final Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(0L, 2);
            if (frameAtTime == null || frameAtTime.getWidth() <= 0 || frameAtTime.getHeight() <= 0) {
                return;
            }
            final int width = frameAtTime.getWidth();
            final int height = frameAtTime.getHeight();
            final Matrix matrix = new Matrix();
            Bitmap bitmap;
            // Crops the middle square of the longer side. Example: 1920x1080 with a 540 px view
            // gives x offset 420, side 1080, scale 0.5, output 540x540.
            if (width >= height) {
                final float scale = (float) this.this$0.thumbnailView.getHeight() / height;
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(frameAtTime, (width - height) / 2, 0, height, height, matrix, true);
            }
            else {
                final float scale = (float) this.this$0.thumbnailView.getHeight() / width;
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(frameAtTime, 0, (height - width) / 2, width, width, matrix, true);
            }
            // createBitmap can return the source itself; recycling it then would invalidate the
            // bitmap about to be shown.
            if (frameAtTime.hashCode() != bitmap.hashCode()) {
                frameAtTime.recycle();
            }
            this.this$0.thumbnailView.setImageBitmap(bitmap);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
