/*
 * Draws a circular progress indicator inside the largest square that fits its bounds: a
 * translucent dark disc, a dark outer stroke, a fainter track ring between them, and a blue arc
 * over that track whose sweep follows the progress fraction. setProgress stores the fraction and
 * invalidates, so draw runs again with the new sweep.
 */
package com.video.master.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CircularProgressDrawable extends Drawable {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float progress = 0;

  public void setProgress(@FloatRange(from = 0.0, to = 1.0) float progress) {
    this.progress = progress;
    invalidateSelf();
  }

  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {

  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    final Rect bounds = getBounds();
    // All sizes scale with the shorter side. For a 100 px side the stroke is 8.5, the inner radius
    // 33.5 and the outer radius 50, so the track ring is 50 − 33.5 − 8.5 = 8 px wide.
    final float boundsWidth = Math.min(bounds.width(), bounds.height());
    final float strokeWidthFactor = 0.085f;
    final float strokeWidth = strokeWidthFactor * boundsWidth;
    final float innerMargin = 0.335f * boundsWidth;
    final float outerMargin = boundsWidth / 2f;

    final float progressRingWidth = outerMargin - innerMargin - strokeWidth;

    // The single Paint is reconfigured before each draw call, so its style, color and width must
    // be set in this order.
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0x99000000);
    canvas.drawCircle(bounds.centerX(), bounds.centerY(), innerMargin, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
    // Centering the stroke at the outer radius minus half its width keeps the ring inside the
    // bounds, spanning 41.5 to 50 in the 100 px case.
    canvas.drawCircle(bounds.centerX(), bounds.centerY(), outerMargin - strokeWidth / 2f, paint);

    paint.setColor(0x40000000);
    paint.setStrokeWidth(progressRingWidth);
    // In that case the track is centered at 37.5, so it covers 33.5 to 41.5 and exactly fills the
    // gap between the disc and the outer stroke.
    canvas.drawCircle(bounds.centerX(), bounds.centerY(),
        innerMargin + progressRingWidth / 2f, paint);

    paint.setColor(0xff248bff);

    // The arc reuses the track's radius and width, starts at −90 degrees (the top) and sweeps
    // clockwise; a progress of 0.25 gives a 90 degree arc.
    canvas.drawArc(
        bounds.centerX() - (innerMargin + progressRingWidth / 2f),
        bounds.centerY() - (innerMargin + progressRingWidth / 2f),
        bounds.centerX() + (innerMargin + progressRingWidth / 2f),
        bounds.centerY() + (innerMargin + progressRingWidth / 2f),
        -90,
        progress * 360,
        false,
        paint);
  }
}
