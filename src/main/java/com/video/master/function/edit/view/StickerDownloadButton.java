/*
 * A plain View that prepares drawing state for a rounded download button. The constructor creates
 * three anti-aliased paints with fixed colours for the normal, downloading and done looks. Each
 * measure recomputes rectangles from the measured size. For example, a width of 200 and a height
 * of 40 give leftRect (0, 0, 20, 40) and rightRect (180, 0, 200, 40). setProgress stores the
 * progress, derives the state and requests a redraw.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class StickerDownloadButton extends View {

    private int width;
    private int height;
    private RectF leftRect;
    private RectF rightRect;
    private Rect clipRect;
    private Paint normalPaint;
    private Paint donePaint;
    private Paint downloadingPaint;
    private float progress;
    private int state = 0;

    private int normalColor = 0xfffc5575;
    private int doneColor = 0xff494949;
    private int downloadingColor = 0xfffe7a57;


    public StickerDownloadButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerDownloadButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Also resets progress to 0, matching the initial state of 0.
     */
    private void initPaints() {
        progress = 0;
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setColor(normalColor);
        downloadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        downloadingPaint.setColor(downloadingColor);
        donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        donePaint.setColor(doneColor);
    }

    /**
     * State is 0 at progress 0, 2 at progress 1, and 1 in between. It is derived from the value
     * passed to this call.
     */
    private void setProgress(float progress) {
        if (progress == 0) {
            state = 0;
        } else if (progress == 1) {
            state = 2;
        } else {
            state = 1;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // The rects are allocated on the first measure and updated on every measure.
        if (clipRect == null) {
            clipRect = new Rect();
        }
        // height / 2 is integer division, so a height of 41 gives 20.
        clipRect.set(width - height / 2, 0, width - height, height);
        if (leftRect == null) {
            leftRect = new RectF();
        }
        leftRect.set(0, 0, height / 2, height);
        if (rightRect == null) {
            rightRect = new RectF();
        }
        rightRect.set(width - height / 2, 0, width, height);
    }
}
