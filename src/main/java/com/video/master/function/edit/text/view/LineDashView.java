/*
 * Draws one dashed line from (startX, startY) to (endX, endY) with an 8-pixel anti-aliased stroke
 * in the text-selection color. Nothing in the class assigns the start fields, so the line starts
 * at the view's origin, and extendX and extendY move the end out to 100 on one axis and request a
 * redraw.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.video.master.R;

public class LineDashView extends View {
    private Paint paint;
    private Path path;
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    public LineDashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //虚线的长短
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{16, 16}, 1);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //设置抗锯齿
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.video_edit_tool_text_select_color));
        //设置画笔样式
        paint.setPathEffect(dashPathEffect);
        //设置画笔的形状
        paint.setStyle(Paint.Style.STROKE);
        //设置宽度
        paint.setStrokeWidth(8);
        path = new Path();
    }

    public void extendX() {
        endX = 100;
        invalidate();
    }

    public void extendY() {
        endY = 100;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused on every frame, so it is cleared first or the old segments would be
        // drawn again.
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, paint);
    }

}
