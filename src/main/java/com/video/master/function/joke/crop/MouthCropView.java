package com.video.master.function.joke.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the user's photo; a finger traces a closed line around the mouth. On lifting the finger
 * the photo is cut along the line: the part inside (src) and the photo with that part cleared
 * (bg), both at the photo's size, go to the ClipListener.
 */
public class MouthCropView extends AppCompatImageView {

    public interface ClipListener {
        void onImgClip(Bitmap src, Bitmap bg);

        /** A new line was started; the last cut no longer shows. */
        void onClipReset();
    }

    private final Path linePath = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap photo;
    private ClipListener clipListener;

    public MouthCropView(Context context) {
        this(context, null);
    }

    public MouthCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6f);
        linePaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        photo = bm;
        super.setImageBitmap(bm);
    }

    public void setImgClipListener(ClipListener listener) {
        clipListener = listener;
    }

    /** Clears the traced line. */
    public void resetClip() {
        linePath.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                linePath.reset();
                linePath.moveTo(event.getX(), event.getY());
                if (clipListener != null) {
                    clipListener.onClipReset();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                linePath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                linePath.close();
                clip();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(linePath, linePaint);
    }

    private void clip() {
        // The line is in view coordinates; the inverse image matrix brings it onto the photo.
        Matrix toPhoto = new Matrix();
        getImageMatrix().invert(toPhoto);
        toPhoto.preTranslate(-getPaddingLeft(), -getPaddingTop());
        Path photoPath = new Path(linePath);
        photoPath.transform(toPhoto);

        Bitmap src = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas srcCanvas = new Canvas(src);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        srcCanvas.drawPath(photoPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        srcCanvas.drawBitmap(photo, 0, 0, paint);

        Bitmap bg = photo.copy(Bitmap.Config.ARGB_8888, true);
        Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        new Canvas(bg).drawPath(photoPath, clear);

        if (clipListener != null) {
            clipListener.onImgClip(src, bg);
        }
    }
}
