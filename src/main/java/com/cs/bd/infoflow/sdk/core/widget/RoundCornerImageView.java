/*
 * ImageView that draws itself with rounded corners by rendering the whole view, background
 * included, into an offscreen bitmap and keeping only the pixels inside a rounded-rectangle mask.
 * The radius is stored in pixels but set and read in dp, with a default of 5dp. Subclasses can add
 * shapes to the mask through drawMask.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
    private final float density;
    protected float cornerRadius;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density converts dp to pixels: at density 3 the default 5dp becomes a 15px radius.
        this.density = getContext().getResources().getDisplayMetrics().density;
        applyDefaultRoundness();
    }

    private void applyDefaultRoundness(){
        setRoundness(5f);
    }

    @Override
    public void draw(Canvas canvas) {
        int w = getWidth(), h = getHeight();

        // Bitmap.createBitmap rejects zero sizes, so nothing is drawn until the view has been laid
        // out.
        if (w <= 0 || h <= 0) {
            return;
        }

        Bitmap maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap graphBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas tmpCanvas = new Canvas(maskBitmap);
        Canvas tmpCanvas2 = new Canvas(graphBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        super.draw(tmpCanvas2);

        tmpCanvas.drawARGB(0, 0, 0, 0);
        tmpCanvas.drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, paint);

        // Runs before the transfer mode is set, so a subclass draws with the plain black
        // anti-aliased paint, and anything opaque it adds also lets the view show through.
        drawMask(tmpCanvas, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        tmpCanvas.drawBitmap(graphBitmap, 0, 0, paint);

        canvas.drawBitmap(maskBitmap, 0, 0, new Paint());
    }

    protected void drawMask(Canvas viewCanvas, Paint paint) {

    }

    public float getRoundness() {
        return cornerRadius / density;
    }

    public void setRoundness(float radius) {
        this.cornerRadius = radius * density;
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.density = getContext().getResources().getDisplayMetrics().density;
        applyDefaultRoundness();
    }
}
