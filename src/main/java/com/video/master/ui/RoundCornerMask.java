/*
 * Gives a View rounded corners by drawing its content into an offscreen layer and masking it with
 * a bitmap of a white rounded rectangle. The owning view implements CanvasDrawer, calls draw from
 * its own drawing and forwards onSizeChanged. The mask is rebuilt only on size or radius changes,
 * and until one exists draw paints the content unmasked.
 */
package com.video.master.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.view.View;

public class RoundCornerMask {
  private Paint cornerPaint;
  private Bitmap maskBitmap;
  private float radius;
  private CanvasDrawer content;
  private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
  private final Paint layerPaint = new Paint();

  public interface CanvasDrawer {
    void drawContent(Canvas canvas);
  }

  public RoundCornerMask(CanvasDrawer content) {
    // The content object is also used as the View to measure and invalidate, so any other type is
    // rejected.
    if (!(View.class.isInstance(content))) {
      throw new IllegalArgumentException("view is not a View - -b, you know what I mean, don't you?");
    }
    this.content = content;
    getView().setWillNotDraw(false);
    cornerPaint = new Paint();
    cornerPaint.setAntiAlias(true);
    cornerPaint.setFilterBitmap(true);
    cornerPaint.setColor(0xffffffff);
    // The default radius is 10 dp converted to pixels.
    this.radius = 10f * getView().getResources().getDisplayMetrics().density;
  }

  private View getView() {
    return (View) content;
  }

  private void updateMask() {
    View view = getView();
    final int w = view.getWidth();
    final int h = view.getHeight();
    // A zero size or a non-positive radius leaves the current mask as it is.
    if (w == 0 || h == 0) return;

    final float radius = this.radius;
    if (radius <= 0) {
      return;
    }
    if (maskBitmap != null && !maskBitmap.isRecycled()) {
      maskBitmap.recycle();
      maskBitmap = null;
    }
    // If allocation fails the mask stays null and draw falls back to the plain content.
    try {
      maskBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError outOfMemoryError) {
      outOfMemoryError.printStackTrace();
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    if (maskBitmap != null) {
      Canvas cacheCanvas = new Canvas(maskBitmap);
      cacheCanvas.drawRoundRect(new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), radius, radius, cornerPaint);
    }
  }

  public void draw(Canvas canvas) {
    if (maskBitmap != null) {
      View view = getView();
      int count = canvas.saveLayer(0, 0, view.getWidth(), view.getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
      content.drawContent(canvas);
      // DST_IN keeps the layer's content only where the mask is opaque, cutting off the corners.
      // The mode is cleared right after because updateMask draws the mask with this same paint.
      cornerPaint.setXfermode(xfermode);
      canvas.drawBitmap(maskBitmap, 0, 0, cornerPaint);
      cornerPaint.setXfermode(null);
      canvas.restoreToCount(count);
    } else {
      content.drawContent(canvas);
    }
  }

  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    updateMask();
  }

  public void setRadius(float radius) {
    // An unchanged radius skips rebuilding the bitmap and redrawing.
    if (this.radius == radius) {
      return;
    }
    this.radius = radius;
    updateMask();
    getView().invalidate();
  }

}
