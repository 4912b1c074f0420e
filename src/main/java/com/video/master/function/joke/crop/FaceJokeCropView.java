/*
 * Shows a mask image over the photo and turns the bitmap under it into a face cut-out.
 * cropVisibleArea takes the rectangle the mask covers, measured in this view's coordinates, and
 * scales it to the requested width. cropBitmap then erases every pixel outside a mask path scaled
 * to that width, leaving a transparent surround.
 */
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.video.master.R;
import androidx.core.graphics.PathParser;

public class FaceJokeCropView extends FrameLayout {
    private static float maskRatio = 0.7758007f;
    private static String maskPathData = "M933,1540 C1000.18418,1540 1038,1464.51958 1038,1389.96114 C1038,1315.4027 990.989899,1270 933,1270 C875.010101,1270 828,1315.4027 828,1389.96114 C828,1464.51958 865.815818,1540 933,1540 Z";
    private ImageView maskImage;

    public FaceJokeCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceJokeCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        View.inflate(getContext(), R.layout.view_holder_face_joke_crop, this);
        maskImage = findViewById(R.id.iv_crop_mask);
    }

    /**
     * 将图片裁剪成一个背景透明的蒙版样式，并缩放至最终width
     */
    public Bitmap cropBitmap(Bitmap srcBitmap, int desiredWidth) {
        srcBitmap = cropVisibleArea(srcBitmap, desiredWidth);
        // The path is scaled by bitmap width over path bounds width on both axes, after the
        // translate moves the bounds' corner to the origin; for example, a 300 px wide bitmap
        // makes the path bounds 300 px wide, and the path keeps its proportions.
        int cropHeight = srcBitmap.getWidth();
        Path path = PathParser.createPathFromPathData(maskPathData);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        //等比例缩放
        float scale = cropHeight / bounds.width();
        Matrix matrix = new Matrix();
        matrix.setTranslate(-bounds.left, -bounds.top);
        matrix.postScale(scale, scale, 0, 0);
        path.transform(matrix);


        Bitmap bitmapOut = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapOut);
        // Inside the path, transparent source pixels show this white fill; INVERSE_EVEN_ODD makes
        // the DST_OUT draw cover everything outside the path, which clears it to transparent.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawPath(path, paint);
        paint.setXfermode(null);

        return bitmapOut;
    }

    /**
     * 按照蒙版裁剪,并缩放至最终width
     */
    public Bitmap cropVisibleArea(Bitmap srcBitmap, int dstWidth) {
        int maskTop = maskImage.getTop();
        // The rectangle is maskRatio times the mask height wide, centred in the mask view's width
        // and starting at its top; for example, height 1000 and width 1080 give a 775 px wide
        // rectangle from x 152. Right and bottom overflow are trimmed to the bitmap, and scale =
        // dstWidth / maskWidth, so 300 gives about 0.387.
        int maskWidth = (int) (maskRatio * maskImage.getHeight());
        int width = maskImage.getWidth();
        int maskHeight = maskImage.getHeight();
        int maskLeft = (width - maskWidth) / 2;
        if (maskLeft + maskWidth > srcBitmap.getWidth()) {
            maskWidth = srcBitmap.getWidth() - maskLeft;
        }
        if (maskTop + maskHeight > srcBitmap.getHeight()) {
            maskHeight = srcBitmap.getHeight() - maskTop;
        }
        float scale = (dstWidth * 1.0f) / maskWidth;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(srcBitmap, maskLeft, maskTop, maskWidth, maskHeight, matrix, true);
    }
}
