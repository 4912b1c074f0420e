/*
 * Draws clip time ranges as bars on a horizontal track. Each time maps linearly onto the view
 * width, less a margin on each side. If a selected range is set, it draws that range with the
 * border gradient, dims the track on either side of it and draws handle bitmaps at its edges.
 * Otherwise it draws each range in trimRanges with the fill gradient. setTrimTime must be called
 * before drawing, and onMeasure supplies the track size and both gradients.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.function.edit.data2.ClipTimeManager;
import com.video.master.utils.DensityUtils;

import java.util.List;

public class StickerChooseBg extends View {
    /**
     * This is the timeline the whole track stands for; drawRange uses its start and total time to
     * scale each range.
     */
    private ClipTimeManager.ClipTimeRange trimTime;
    private List<ClipTimeManager.ClipTimeRange> trimRanges; //选定的时间段
    private ClipTimeManager.ClipTimeRange selectedTrim; //当前选中的时间段
    private Paint fillPaint; //时间段背景
    private Paint dimPaint; //时间段遮罩
    private Paint handlePaint;
    private Paint selectedPaint;
    private Rect rangeRect;
    private Rect leftDimRect;
    private Rect rightDimRect;
    private Bitmap leftHandle;
    private Bitmap rightHandle;

    private int trackWidth;
    private int trackHeight;

    private int handleWidth;

    /**
     * These are #AARRGGBB strings parsed in onMeasure, and the fill pair has a lower alpha than
     * the border pair.
     */
    private String fillStartColor = "#99fe7a57";
    private String fillEndColor = "#99fc4e7b";
    private String borderStartColor = "#e6fe7a57";
    private String borderEndColor = "#e6fc4e7b";
    private Shader fillShader;
    private Shader borderShader;
    
    private int margin;

    public StickerChooseBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerChooseBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This inset is left empty at both ends of the track. It is the difference of two
        // dimension resources.
        margin = context.getResources().getDimensionPixelSize(R.dimen.sticker_choose_panel_margin) - context.getResources().getDimensionPixelSize(R.dimen.sticker_choose_barborder_margin);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        dimPaint = new Paint();
        dimPaint.setAntiAlias(true);
        // The dim overlay is black with alpha 0x4D.
        dimPaint.setColor(0x4D000000);
        handlePaint = new Paint();
        dimPaint.setAntiAlias(true);
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        rangeRect = new Rect(0, 0, 0, 0);
        leftDimRect = new Rect(0, 0, 0, 0);
        rightDimRect = new Rect(0, 0, 0, 0);
        // Both handles use the same bitmap. The left handle's width places it so that its right
        // edge meets the range start.
        leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seekbar_border);
        rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seekbar_border);
        handleWidth = leftHandle.getWidth();
        int rightHandleWidth = rightHandle.getWidth();
    }

    /**
     * These hold pixel offsets within the track, margin excluded, of the range drawRange handled
     * last. drawDimOverlays and drawHandles read them, so drawRange must run before them.
     */
    private long rangeStart;
    private long rangeEnd;

    private void drawContent(Canvas canvas) {
        if (selectedTrim != null) {
            this.drawRange(canvas, selectedTrim, true);
            this.drawDimOverlays(canvas);
            this.drawHandles(canvas, leftHandle, rightHandle);
        } else if (trimRanges == null || trimRanges.size() < 0) {
            return;
        } else {
            // Unselected ranges use the fill gradient, and afterwards rangeStart and rangeEnd hold
            // the last range's offsets.
            for (ClipTimeManager.ClipTimeRange range : trimRanges){
                this.drawRange(canvas, range, false);
            }
            return;
        }
    }

    private void drawHandles(Canvas canvas, Bitmap leftHandle, Bitmap rightHandle) {
        // Both handles sit at the top. The left one ends at the range start and the right one
        // begins at the range end.
        canvas.drawBitmap(leftHandle, rangeStart + margin - handleWidth, 0, handlePaint);
        canvas.drawBitmap(rightHandle, (int)rangeEnd + margin , 0, handlePaint);
    }

    private void drawDimOverlays(Canvas canvas) {

        // The left dim covers the track from its start to the range start, and the right dim
        // covers it from the range end to the track end.
        leftDimRect.set(margin,0,(int)rangeStart + margin,trackHeight);
        canvas.drawRect(leftDimRect, dimPaint);

        rightDimRect.set(((int)rangeEnd + margin), 0 , trackWidth + margin, trackHeight);
        canvas.drawRect(rightDimRect, dimPaint);
    }

    private void drawRange(Canvas canvas, ClipTimeManager.ClipTimeRange range, boolean isTrimSec) {
        // For example, with a trim start of 1000, a total of 10000 and a trackWidth of 500, a
        // range from 3000 to 5000 maps to 2000*500/10000 = 100 and 4000*500/10000 = 200.
        rangeStart = (range.getStartTime() - trimTime.getStartTime()) * trackWidth / trimTime.getTotalTime();
        rangeEnd = (range.getEndTime() - trimTime.getStartTime()) * trackWidth/trimTime.getTotalTime();

        rangeRect.set((int)rangeStart + margin,0,(int)rangeEnd + margin, trackHeight);

        if (isTrimSec) {
            canvas.drawRect(rangeRect, selectedPaint);
        } else
            canvas.drawRect(rangeRect, fillPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a measured width of 1080 with a margin of 30 gives a track 1020 wide.
        trackWidth = getMeasuredWidth() - margin * 2;
        trackHeight = getMeasuredHeight();

        // The shaders are built only on the first measure, so later size changes keep the first
        // gradient span.
        if (fillShader == null) {
            // The gradient runs from the track's top-left to its bottom-right, and the null
            // positions space the two colors evenly.
            fillShader = new LinearGradient(margin, 0, trackWidth+margin, trackHeight, new int[]{Color.parseColor(fillStartColor), Color.parseColor(fillEndColor)}, null, Shader.TileMode.REPEAT);
            fillPaint.setShader(fillShader);
        }

        if (borderShader == null) {
            borderShader = new LinearGradient(margin, 0, trackWidth+margin, trackHeight, new int[]{Color.parseColor(borderStartColor), Color.parseColor(borderEndColor)}, null, Shader.TileMode.REPEAT);
            selectedPaint.setShader(borderShader);
        }
    }

    public void setTrimTime(ClipTimeManager.ClipTimeRange trimTime) {
        this.trimTime = trimTime;
    }
}
