/*
 * Renders a scrollable music timeline: video thumbnails along the top, and a lower band where each
 * music clip is a rectangle placed by its pixel offset and width, with tick marks, labels and a
 * cursor at the screen centre. Everything is shifted right by half the screen width, so scroll x
 * equals the timeline pixel under the cursor. Touch moves either scroll through a Scroller
 * advanced in computeScroll and clamped to the range from setScrollRange, or, after startDrag hits
 * a clip, slide that clip between its neighbours and convert its offset to a start time. Scroll
 * progress, as a fraction of totalWidth, goes to OnViewChangeListener, and taps via onTap reach
 * OnItemClickListener.
 */
package com.video.master.function.edit.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.preference.ABTestManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.time.TimeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * A timeline pixel p is drawn at content x p + viewportWidth / 2, and a touch at screen x maps
 * back by adding getScrollX(), so hit tests and drawing share one coordinate rule.
 */
public class MusicVideoBarView extends View {
    /**
     * Drag bounds treat index - 1 and index + 1 as the left and right neighbours, so the list is
     * expected to be ordered by insert offset without overlaps; drags edit these objects in place.
     */
    public List<MusicEditInfo> musics = new ArrayList<>();


    /**
     * Tiles are laid out left to right, each taking a width equal to its own height; replaced
     * through setThumbnailBitmap.
     */
    private ArrayList<Bitmap> thumbnails;
    private Context context;

    private Paint fillPaint;
    private Paint labelPaint;
    private Paint blackPaint;

    /**
     * Scroll x last applied from the scroller in computeScroll or set by scrollToX; both progress
     * callbacks divide it by totalWidth.
     */
    private int startIndex;


    /**
     * Together with tickWidth this gives the tick step; with both at 2dp, ticks repeat every 4dp.
     */
    private int tickGap;

    private int shortTickHeight;

    private int mediumTickHeight;

    /**
     * 刻度按 8 格循环：0、2、6 用 mediumTickHeight，1、7 用 shortTickHeight，
     * 3、5 用 longTickHeight，4 用 tallTickHeight
     */
    private int longTickHeight;

    private int tallTickHeight;

    /**
     * y轴起点，从view的正中间
     */
    private int barTop;

    /**
     * view的半高
     */
    private int halfMaxLineHeight;
    /**
     * 屏幕中指示剪辑位置线的颜色
     */
    private int cursorColor;

    /**
     * 音乐片段上刻度线的颜色
     */
    private int barColor;

    private int tickWidth;

    /**
     * 绘制提示文字的画笔
     */
    private TextPaint textPaint;
    private int textY;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    /**
     * viewport 宽度
     */
    private int viewportWidth;
    private boolean isTouching;
    private volatile boolean isFlinging;
    private int flingVelocity; //记录滑动速度
    private int minScrollX; //最小滚动到的位置
    private int maxScrollX; //最大滚动到的位置

    /**
     * Difference since the previous event, because downX is reset to the current x after every
     * event; positive when the finger moves left.
     */
    private int deltaX;
    /**
     * 整条时间轴的总宽度 px
     */
    private int totalWidth;
    private ABTestManager preferences;
    private Bitmap cropBitmap;
    private int padding;
    private int textSize;

    private MusicVideoBarView.OnItemClickListener itemClickListener;
    /**
     * Target x of the current fling, computed from the release velocity and clamped to the scroll
     * range.
     */
    private int finalX;
    private int downX;
    private int lastX;
    /**
     * Scroll x where the current fling began; the fling is bounded between this and finalX.
     */
    private int flingStartX;
    private Scroller scroller;
    private OnViewChangeListener viewChangeListener;



    /**
     * Scroll target while the finger scrolls: each move starts the scroller from here and advances
     * it, so it can run ahead of the drawn scroll x until computeScroll catches up.
     */
    private int startIndex2;

    /**
     * Recomputed on every draw and cleared on each move, so it is -1 until the next frame finds
     * the cursor inside a clip.
     */
    private int currentMusicIndex = -1;

    /**
     * Index of the clip being dragged, or -1 when no drag is active.
     */
    private int selectedIndex = -1;
    private boolean isDraggingItem = false;

    public MusicVideoBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MusicVideoBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * totalWidth is the timeline length in pixels and the denominator of every progress fraction
     * and pixel/time conversion, so it must be set before scrolling; this also fixes textY for the
     * max label.
     */
    public void setWidth(int width) {
        this.totalWidth = width;
        updateTextMetrics();
    }

    public void setThumbnailCount(int count) {
    }

    /**
     * Centres the label on centerX by moving left half its measured width, with the baseline 10 px
     * above textY.
     */
    private void drawMaxLabel(Canvas canvas, int centerX) {
        String text = context.getString(R.string.start_music_max);
        int textWidth = (int) textPaint.measureText(text) / 2;
        int offset = centerX - textWidth;
        canvas.drawText(text, offset, textY - 10, textPaint);
    }

    private void drawAll(Canvas canvas) {
        // Cleared first so a frame where the cursor lies in no clip reports -1.
        currentMusicIndex = -1;
        /** viewport 中心的坐标 */
        final int md = viewportWidth / 2;
        if (thumbnails != null) {
            int max = thumbnails.size();

            for (int i = 0; i < max; i++) {
                Bitmap icon = thumbnails.get(i);

                // Stops at the first tile whose left edge is at or past the right edge of the
                // visible area; later tiles lie further right.
                if (i * icon.getHeight() + md >= viewportWidth + getScrollX()) {
                    break;
                }

                // The last tile is squeezed to end at the timeline end: tile height 100,
                // totalWidth 250 and three tiles give the third tile a destination 200 to 250 px,
                // so the 100 px bitmap is drawn 50 px wide.
                if (i == (max - 1) && totalWidth < icon.getHeight() * (i + 1)) {
                    int space2 = Math.abs(icon.getHeight());
                    Rect src = new Rect(0, 0, space2, space2);
                    int left = i * icon.getHeight() + md;
                    int right = md + totalWidth;
                    Rect dest = new Rect(left, 0, right, Math.abs(icon.getHeight()));
                    canvas.drawBitmap(icon, null, dest, blackPaint);
                } else {
                    canvas.drawBitmap(icon, i * icon.getHeight() + md, 0, blackPaint);
                }
            }
        }


        // With no scroll range set, a red line and the max label mark the timeline start at
        // content x md.
        if (maxScrollX == 0) {
            textPaint.setColor(centerLineColor);
            canvas.drawLine(md, 0, md, halfMaxLineHeight, textPaint);
            drawMaxLabel(canvas, md);
            textPaint.setColor(textColor);
        }


        // Semi-transparent band under the whole timeline in the lower half, drawn before the clips
        // so they cover it.
        fillPaint.setColor(0x7f4d4d4d);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(md, barTop, md + totalWidth, barTop + halfMaxLineHeight, fillPaint);


        for (MusicEditInfo audioInfo : musics) {

            // 光标位于该片段内时高亮
            if(audioInfo.getInsertTimeMs() - getScrollX() <= 0 && audioInfo.getInsertTimeMs() + audioInfo.getWidthPx()- getScrollX() >=0) {
                //当前选中的musicEdit
                currentMusicIndex = musics.indexOf(audioInfo);
                fillPaint.setColor(0xff248bff);
                fillPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(audioInfo.getInsertTimeMs()+md, barTop, audioInfo.getInsertTimeMs() + audioInfo.getWidthPx() + md, halfMaxLineHeight + barTop, fillPaint);
            } else {
                fillPaint.setColor(0xff4d4d4d);
                fillPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(audioInfo.getInsertTimeMs()+md, barTop, audioInfo.getInsertTimeMs() + audioInfo.getWidthPx() + md, halfMaxLineHeight + barTop, fillPaint);
            }

            // The dragged clip gets an extra blue fill with a 5 px stroke, so it stands out even
            // when the cursor is not over it.
            if (isDraggingItem && musics.indexOf(audioInfo) == selectedIndex) {
                fillPaint.setColor(0xff248bff);
                fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                fillPaint.setStrokeWidth(5f);
                canvas.drawRect(audioInfo.getInsertTimeMs() + md, barTop, audioInfo.getInsertTimeMs() + audioInfo.getWidthPx() + md, halfMaxLineHeight + barTop, fillPaint);
            }

            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(DrawUtils.dip2px(2f));
            fillPaint.setColor(barColor);
            int barItemWidth = tickWidth + tickGap;
            // Ticks start 3 px inside each clip edge and stop 3 px before the far edge, one per
            // tickWidth + tickGap.
            for (int p = audioInfo.getInsertTimeMs() + 3; p <= audioInfo.getInsertTimeMs() + audioInfo.getWidthPx() - 3; p = p + barItemWidth) {
                int xOffset = p + md;
                // Only ticks whose x falls inside the visible area are drawn, which keeps long
                // clips cheap.
                if (xOffset > getScrollX() && xOffset < viewportWidth + getScrollX()) {
                    // The pattern index uses the absolute timeline pixel, not the distance from
                    // the clip start, so the pattern stays aligned along the whole timeline: with
                    // an 8 px step, p = 35 gives 35 / 8 = 4, a tallest tick.
                    switch ((p / (barItemWidth)) % 8) {
                        case 0:
                        case 2:
                        case 6:
                            // Each tick is centred vertically in the band by offsetting half the
                            // unused band height from barTop.
                            canvas.drawLine(xOffset, barTop + (halfMaxLineHeight - mediumTickHeight) / 2, xOffset, barTop + (halfMaxLineHeight + mediumTickHeight) / 2, fillPaint);
                            break;
                        case 1:
                        case 7:
                            canvas.drawLine(xOffset, barTop + (halfMaxLineHeight - shortTickHeight) / 2, xOffset, barTop + (halfMaxLineHeight + shortTickHeight) / 2, fillPaint);
                            break;
                        case 3:
                        case 5:
                            canvas.drawLine(xOffset, barTop + (halfMaxLineHeight - longTickHeight) / 2, xOffset, barTop + (halfMaxLineHeight + longTickHeight) / 2, fillPaint);
                            break;
                        case 4:
                            canvas.drawLine(xOffset, barTop + (halfMaxLineHeight - tallTickHeight) / 2, xOffset, barTop + (halfMaxLineHeight + tallTickHeight) / 2, fillPaint);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Labels depend on clip width: under 40 px nothing, 40 to 79 an ellipsis, 80 to 110
            // the crop icon only, wider clips the icon, name and duration.
            if (audioInfo.getWidthPx() < 40) {
                continue;
            }

            int leftOffset = 25;
            if (audioInfo.getWidthPx() >= 40 && audioInfo.getWidthPx() < 80) {
                // Baseline at three fifths of the band height below barTop, using integer
                // division.
                canvas.drawText("...", audioInfo.getInsertTimeMs() + md + leftOffset, barTop + barTop / 5 * 3, labelPaint);
            } else if (audioInfo.getWidthPx() >= 80 && audioInfo.getWidthPx() <= 110) {
                canvas.drawBitmap(cropBitmap, audioInfo.getInsertTimeMs() + md + leftOffset, barTop + barTop / 3, labelPaint);
            } else {
                // The name is drawn in full only if its length times the text size fits in the
                // width minus 80 px reserved for the icon and duration.
                if (audioInfo.getName().length() * textSize < audioInfo.getWidthPx() - 80) {
                    canvas.drawBitmap(cropBitmap, audioInfo.getInsertTimeMs() + md + leftOffset, barTop + barTop / 3, labelPaint);
                    canvas.drawText(audioInfo.getName(), audioInfo.getInsertTimeMs() + md + 80, barTop + barTop / 5 * 3, labelPaint);
                    String timeEnd = TimeFormat.formatMinutesSeconds(audioInfo.getClipDurationMs());
                    // The duration starts 110 px left of the clip's right edge.
                    canvas.drawText(timeEnd, audioInfo.getInsertTimeMs() + md + audioInfo.getWidthPx() - 110, barTop + barTop / 3, labelPaint);
                } else {

                    // Characters that fit after the 80 px reserve, minus two for the ellipsis:
                    // width 300 and text size 22 give 220 / 22 - 2 = 8, so the first 7 characters
                    // plus "..." are drawn.
                    int mayLength = (audioInfo.getWidthPx() - 80) / textSize - 2;
                    canvas.drawBitmap(cropBitmap, audioInfo.getInsertTimeMs() + md + leftOffset, barTop + barTop / 3, labelPaint);
                    String timeEnd = TimeFormat.formatMinutesSeconds(audioInfo.getClipDurationMs());
                    canvas.drawText(timeEnd, audioInfo.getInsertTimeMs() + md + audioInfo.getWidthPx() - 110, barTop + barTop / 3, labelPaint);
                    if (mayLength > 0) {
                        String name = audioInfo.getName().substring(0, mayLength - 1) + "...";
                        canvas.drawText(name, audioInfo.getInsertTimeMs() + md + 80, barTop + barTop / 5 * 3, labelPaint);
                    } else {
                        canvas.drawText("...", audioInfo.getInsertTimeMs() + md + 80, barTop + barTop / 5 * 3, labelPaint);
                    }
                }
            }

        }
        //中线
        fillPaint.setColor(cursorColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(tickWidth);
        // Drawn at md + scroll x so it stays at the viewport centre while content scrolls,
        // spanning the full view height.
        canvas.drawLine(md + getScrollX(), 0, md + getScrollX(), halfMaxLineHeight * 2, fillPaint);
        // Restores the tick colour for the next frame.
        fillPaint.setColor(barColor);
    }

    @Override
    public void computeScroll() {
        // Scroller steps are applied only while a finger is down or a fling runs; otherwise any
        // leftover animation is cut off so the view stays put.
        if (!isTouching && !isFlinging) {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            return;
        }

        String desc = null;
        if (scroller.computeScrollOffset()) {
            // With a positive range, a scroller position outside [minScrollX, maxScrollX] is
            // pinned to the nearer bound instead of being applied; startIndex is not updated on
            // this path.
            if (maxScrollX > 0 && scroller.getCurrX() < minScrollX) {
                startIndex2 = minScrollX;
                scrollTo(startIndex2, 0);
                desc = "onScrollChanged: mStartIndex == scrollTo " + startIndex2;
                notifyProgressChanged();
            } else if (maxScrollX > 0 && scroller.getCurrX() > maxScrollX) {
                startIndex2 = maxScrollX;
                scrollTo(startIndex2, 0);
                desc = "onScrollChanged: mStartIndex == scrollTo " + startIndex2;
                notifyProgressChanged();
            } else {
                desc = "onScrollChanged: mStartIndex == scrollTo " + startIndex2;
                notifyProgressChanged();
                scrollTo(scroller.getCurrX(), 0);
                // A fling ends when the scroller lands on either bound it was given, finalX or
                // flingStartX, which clears both flags so later frames stop stepping.
                if (isFlinging) {
                    startIndex2 = scroller.getCurrX();
                    if (finalX == startIndex2 || flingStartX == startIndex2) {
                        DebugLog.debug("hancher", "停止");

                        isFlinging = false;
                        isTouching = false;
                    }
                }
                startIndex = scroller.getCurrX();

                desc = "computeScroll: mScroller.getCurrX()" + scroller.getCurrX();
                if (viewChangeListener != null) {
                    notifyScrollChanged();
                }
                // Asking for another frame makes the framework call computeScroll again, which
                // keeps the animation stepping.
                postInvalidate();
            }
        } else {
            // If the scroller finishes during a fling, its last position becomes the start for
            // both startIndex2 and flingStartX and is reported once.
            if (isFlinging) {
                isFlinging = false;
                flingStartX = startIndex2 = scroller.getCurrX();
                if (viewChangeListener != null) {
                    notifyScrollChanged();
                }
            }
        }

        desc = "computeScroll: mStartIndex == " + startIndex;
        desc = "computeScroll: mScroller.getCurrX()" + scroller.getCurrX();
        desc = "computeScroll: width" + totalWidth;
    }

    /**
     * 单击时按点击处理
     */
    public void onTap(MotionEvent event) {
        handleClick(event);
    }

    /**
     * Fractions above 0.998 snap to 1.0 so the end is reachable despite rounding: startIndex 999
     * with totalWidth 1000 gives 0.999 and reports 1.0.
     */
    private void notifyScrollChanged() {
        if (viewChangeListener != null) {
            float val = startIndex * 1.0f / totalWidth;
            if (val > 0.998f) {
                val = 1.0f;
            }
            viewChangeListener.onScrollProgress(val);
        }
    }

    /**
     * Same fraction and snapping as notifyScrollChanged but sent to onScrollChanged; it runs on
     * every scroll through onScrollChanged and reads startIndex, not the new scroll x.
     */
    private void notifyProgressChanged() {
        if (startIndex * 1.0f / totalWidth > 0.998f) {
            viewChangeListener.onScrollChanged(1.0f);
        } else {
            viewChangeListener.onScrollChanged(startIndex * 1.0f / totalWidth);
        }
    }

    /**
     * All sizes are given in dp and converted to pixels for the current screen density.
     */
    private void init(Context context) {
        this.context = context;
        shortTickHeight = DensityUtils.dpToPx(context, 4f);
        mediumTickHeight = DensityUtils.dpToPx(context, 8f);
        longTickHeight = DensityUtils.dpToPx(context, 15f);
        tallTickHeight = DensityUtils.dpToPx(context, 24f);

        // The view's drawing spans 90dp: thumbnails sit in the top half, and the clip band spans
        // from barTop, 45dp, to twice that.
        barTop = DensityUtils.dpToPx(context, 90f) / 2;
        halfMaxLineHeight = barTop;

        tickWidth = DensityUtils.dpToPx(context, 2f);
        tickGap = DensityUtils.dpToPx(context, 2f);
        padding = DensityUtils.dpToPx(context, 0f);
        // Centring uses the screen width, not the measured view width, so the cursor is at the
        // view centre only when the view spans the screen.
        viewportWidth = DensityUtils.getScreenWidth(context);

        barColor = 0x33FFFFFF;
        cursorColor = 0xffffffff;
        textColor = 0xff982b2b;
        centerLineColor = 0xffe93d3d;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(barColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(tickWidth);

        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setColor(0xff000000);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(0xffffffff);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textSize = DensityUtils.dpToPx(context, 11f);
        labelPaint.setTextSize(textSize);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(tickWidth);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));

        scroller = new Scroller(context);
        startIndex2 = startIndex = 0;

        preferences = AppCore.getInstance().getPrefs();
        preferences.getBoolean("first_edit", true);

        // Releases at or below this speed end without a fling.
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

        // Icon drawn at the left of clips at least 80 px wide.
        cropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_crop);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        String desc;
        desc = "onScrollChanged: mStartIndex == " + startIndex;

        notifyProgressChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String desc;
        desc = "onSizeChanged: h == " + h;
        desc = "onSizeChanged: maxLineHeight == " + halfMaxLineHeight * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAll(canvas);
    }

    private int textColor;
    private int centerLineColor;

    /**
     * Sets textY to halfMaxLineHeight, so the max label sits 10 px above the band top.
     */
    private void updateTextMetrics() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        Math.ceil(fontMetrics.bottom - fontMetrics.top);
        textY = halfMaxLineHeight;
    }

    /**
     * Returns to the timeline start and clears touch state; the scroll range and clips are kept.
     */
    public void reset() {
        startIndex = 0;
        startIndex2 = 0;
        finalX = 0;
        isTouching = false;
        downX = 0;
        deltaX = 0;
        scrollToX(0);
        invalidate();
    }

    /**
     * 移动到指定位置
     *
     * @param scrollX
     */
    public void scrollToX(int scrollX) {
        startIndex2 = scrollX;
        startIndex = startIndex2;

        scrollTo(startIndex2, 0);

        String desc = "onScrollChanged: mStartIndex == scrollTo " + startIndex2;
    }

    /**
     * 滚动到指定时间
     * @param time
     */
    public void scrollToTime(int time){
        int unit = timeToPixel(time);
        scrollToX(unit);
    }

    /**
     * 滚动范围
     * @param minX
     * @param maxX
     */
    public void setScrollRange(int minX, int maxX) {
        this.minScrollX = minX > 0 ? minX : 0;
        this.maxScrollX = maxX > 0 ? maxX : 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        final int x = (int) event.getX(); //触摸位置的x坐标
        event.getY();


        // Obtained lazily and recycled on release, so each gesture measures its own velocity.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain(); //添加用户的拖动事件到速度追踪器
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling where it is.
                if (!scroller.isFinished() && isFlinging) {
                    scroller.forceFinished(true);
                    isFlinging = false;
                    DebugLog.debug("hancher", "点击停止惯性滑动");
                }

                isTouching = true;

                downX = x;
                lastX = x;
                if (viewChangeListener != null) {
                    viewChangeListener.onScrollStart();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                currentMusicIndex = -1;
                // Moves have no effect until a positive scroll maximum is set.
                if (maxScrollX > 0) {
                    deltaX = downX - x;

                    // A drag moves the whole clip by deltaX; a move that would cross a bound is
                    // rejected as a whole, leaving the clip where it was for that event.
                    if(isDraggingItem) {
                        int audioLeft = musics.get(selectedIndex).getInsertTimeMs();
                        int muiscWidth = musics.get(selectedIndex).getWidthPx();

                        // Finger moved left: the first clip may go down to offset 0, any other
                        // must stay at least 1 px right of its left neighbour's end.
                        if (deltaX > 0) {
                            if (selectedIndex == 0) {
                                //检查左边边界
                                if (audioLeft - deltaX >= 0) {
                                    if (audioLeft - deltaX == 0) {
                                        musics.get(selectedIndex).setInsertTimeMs(0);
                                        // Start position follows the pixel offset by the same
                                        // proportion as pixelToTime.
                                        musics.get(selectedIndex).setStartPositionMs(pixelToTime(0));
                                    } else {
                                        musics.get(selectedIndex).setInsertTimeMs(audioLeft - deltaX);
                                        musics.get(selectedIndex).setStartPositionMs(pixelToTime(audioLeft - deltaX));
                                    }
                                    invalidate();
                                }
                            } else {
                                if (musics.size() > 1 && audioLeft - deltaX >= (musics.get(selectedIndex - 1).getInsertTimeMs() + musics.get(selectedIndex - 1).getWidthPx()) + 1) {
                                    musics.get(selectedIndex).setInsertTimeMs(audioLeft - deltaX);
                                    musics.get(selectedIndex).setStartPositionMs(pixelToTime(audioLeft - deltaX));
                                    invalidate();
                                }
                            }


                        } else if (deltaX < 0) {
                            // Finger moved right: the last clip's right edge may reach totalWidth,
                            // any other must stay at least 1 px left of its right neighbour's
                            // start.
                            if (selectedIndex == musics.size() - 1) {
                                if (muiscWidth + audioLeft - deltaX <= totalWidth) {
                                    //可以往右移动
                                    if (muiscWidth + audioLeft - deltaX == totalWidth) {
                                        //贴到最右边
                                        musics.get(selectedIndex).setInsertTimeMs(audioLeft - deltaX);
                                        // When flush with the end, the start is computed one pixel
                                        // earlier.
                                        musics.get(selectedIndex).setStartPositionMs(pixelToTime(audioLeft - deltaX - 1));
                                    } else {
                                        musics.get(selectedIndex).setInsertTimeMs(audioLeft - deltaX);
                                        musics.get(selectedIndex).setStartPositionMs(pixelToTime(audioLeft - deltaX));
                                    }
                                    invalidate();
                                }
                            } else {
                                if (musics.size() > 1 && muiscWidth + audioLeft - deltaX <= musics.get(selectedIndex + 1).getInsertTimeMs() - 1) {
                                    musics.get(selectedIndex).setInsertTimeMs(audioLeft - deltaX);
                                    musics.get(selectedIndex).setStartPositionMs(pixelToTime(audioLeft - deltaX));
                                    invalidate();
                                }
                            }

                        }
                    } else {


                        // Finger scrolling: the scroller animates from startIndex2 by the finger
                        // delta, with the target pinned to the scroll range; a finger moving right
                        // scrolls toward lower x.
                        if (deltaX < 0) {
                            if (startIndex2 + deltaX <= minScrollX) {
                                scroller.startScroll(startIndex2, 0, minScrollX - startIndex2, 0);
                                startIndex2 = minScrollX;
                                invalidate();
                            } else {
                                scroller.startScroll(startIndex2, 0, deltaX, 0);
                                startIndex2 += deltaX;
                                invalidate();
                            }
                        } else if (deltaX > 0) {
                            if (startIndex2 + deltaX >= maxScrollX) {
                                scroller.startScroll(startIndex2, 0, maxScrollX - startIndex2, 0);
                                startIndex2 = maxScrollX;
                                invalidate();
                            } else {
                                scroller.startScroll(startIndex2, 0, deltaX, 0);
                                startIndex2 += deltaX;
                                invalidate();
                            }
                        }
                    }
                }
                break;

            // Release either ends a scroll, possibly as a fling, or ends a clip drag.
            case MotionEvent.ACTION_UP:
                isTouching = false;
                if(!isDraggingItem) {
                // Velocity in pixels per second, capped at 3600 either way.
                velocityTracker.computeCurrentVelocity(1000, 3600/*maxSpeed*/); //计算速度的时间，1000就表示每秒运动的像素点
                flingVelocity = (int) velocityTracker.getXVelocity();
                DebugLog.debug("hancher", "速度： " + flingVelocity);
                    if (Math.abs(flingVelocity) <= minFlingVelocity) {
                        if (viewChangeListener != null) {
                            DebugLog.debug("hancher", "不做惯性运动，直接回调");
                            notifyScrollChanged();
                        }
                    } else {
                        if (maxScrollX > 0) {
                            // Any unfinished finger-scroll animation is cut off and the view jumps
                            // to its target, so the fling starts from there.
                            if (!scroller.isFinished()) {
                                scroller.forceFinished(true);
                                scrollTo(startIndex2, 0);
                                String desc = "onScrollChanged: mStartIndex == scrollTo " + startIndex2;
                                notifyProgressChanged();
                            }
                            finalX = flingStartX = startIndex2;


                            // Fling distance is a third of the velocity: 1200 px/s from scroll x
                            // 800 gives finalX 400, then clamped to the range.
                            int timeUnit = flingVelocity / 3;
                            finalX = finalX - timeUnit;
                            DebugLog.debug("lhc", "startX: " + flingStartX + " finalX；" + finalX);


                            isFlinging = true;
                            // The scroller is given a fixed speed of 3600 and bounds from the
                            // start to finalX, so the distance comes from the release velocity
                            // while the speed does not.
                            if (flingVelocity > 0) {
                                //从左向右滑
                                if (finalX <= minScrollX) {
                                    finalX = minScrollX;
                                }
                                // Positive velocity scrolls toward lower x. The scroller is
                                // bounded to [finalX, flingStartX], with finalX clamped at minScrollX.
                                scroller.fling(startIndex2, 0, -3600, 0, finalX, flingStartX, 0, 0);
                            } else {
                                //从右向左滑
                                if (finalX >= maxScrollX) {
                                    finalX = maxScrollX;
                                }

                                // Negative velocity scrolls toward higher x, bounded to
                                // [flingStartX, finalX], with finalX clamped at maxScrollX.
                                scroller.fling(startIndex2, 0, 3600, 0, flingStartX, finalX, 0, 0);
                            }
                        }
                    }
                }else{
                    // A drag ends by reporting the clip's index and its new start position, then
                    // the drag state change.
                    if(viewChangeListener != null){
                        viewChangeListener.onItemMoved(selectedIndex, musics.get(selectedIndex).getStartPositionMs());
                    }
                    if(viewChangeListener != null){
                        viewChangeListener.onDragStateChanged(false);
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                lastX = x;
                clearDrag();
                break;

            // A cancelled drag reports the position reached so far, as a release does.
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                if (isDraggingItem && viewChangeListener != null) {
                    viewChangeListener.onItemMoved(selectedIndex, musics.get(selectedIndex).getStartPositionMs());
                    viewChangeListener.onDragStateChanged(false);
                }
                clearDrag();
                break;

            // Any other action, such as an extra pointer, only clears the touching flag.
            default:
                isTouching = false;
                break;
        }

        // Resetting the reference x here makes each move's deltaX the change since the previous
        // event, not since the press.
        downX = x;
        lastX = x;
        return true;
    }

    /**
     * Ends any drag and redraws so the drag outline disappears.
     */
    private void clearDrag() {
        isDraggingItem = false;
        selectedIndex = -1;
        invalidate();
    }

    /**
     * 开始拖动触摸位置的音乐片段
     * @param event
     */
    public void startDrag(MotionEvent event){

        selectedIndex = findItemIndexAt(event.getX(), event.getY());
        if (selectedIndex != -1) {
            isDraggingItem = true;
            if(viewChangeListener != null){
                viewChangeListener.onDragStateChanged(true);
            }
            MusicEditInfo musicEditInfo = musics.get(selectedIndex);

            StatisticsEvent statisticsEvent = new StatisticsEvent("c000_edit_music_drag");
            statisticsEvent.name = musicEditInfo.getName();//统计名
            statisticsEvent.musicName = MusicManager.getInstance().getMusicName(musicEditInfo.getDisplayName());//统计名
            // A missing display name is reported as "0".
            statisticsEvent.musicId = musicEditInfo.getDisplayName() == null ? "0" : musicEditInfo.getDisplayName();
            StatisticsTools.upload(statisticsEvent);
        } else {
            isDraggingItem = false;
        }
        invalidate();

    }

    /**
     * 检查此时点击的是否是可以点击的元素
     * @return 元素下标，未命中时为 -1
     */
    private int findItemIndexAt(float x, float y) {
        int md = viewportWidth / 2;
        int scrollX = getScrollX();
        int index = -1;
        for (MusicEditInfo audioInfo : musics) {
            float currentPoint = x + scrollX;
            if (currentPoint > (audioInfo.getInsertTimeMs()+ md) && currentPoint < (audioInfo.getWidthPx() + md + audioInfo.getInsertTimeMs())) {
                if (y > barTop && y < barTop * 2) {
                    index = musics.indexOf(audioInfo);
                }
            }
        }
        return index;
    }

    /**
     * 找到点击的元素以其位置
     * @return int[isIncludeView, viewIndex];
     */
    private int[] findItemBoundsAt(float x, float y) {
        int md = viewportWidth / 2;
        int scrollX = getScrollX();

        int isIncludeView = 0;
        int viewIndex = 0;
        for (MusicEditInfo audioInfo : musics) {
            int nx = (int) (x + scrollX);
            if (nx > audioInfo.getInsertTimeMs() + md && nx < (audioInfo.getInsertTimeMs() + md + audioInfo.getWidthPx())) {
                if (y > barTop && y < barTop * 2) {
                    isIncludeView = 1;
                    viewIndex = musics.indexOf(audioInfo);
                }
            }
        }
        return new int[]{isIncludeView, viewIndex};
    }

    /**
     * Reports the tapped clip and its index, and does nothing on a miss.
     */
    public void handleClick(MotionEvent event) {
        int[] touchIndex = findItemBoundsAt(event.getX(), event.getY());
        int isIncludeView = touchIndex[0];

        if (isIncludeView == 1) {

            String desc = "onClick ; touchItem == " + touchIndex[1];

            if (itemClickListener != null) {
                itemClickListener.onItemClick(musics.get(touchIndex[1]), touchIndex[1]);
            }

        }
    }

    /**
     * Scroll x is the timeline pixel under the centre cursor.
     */
    public int getCurrentMidPosition() {
        return getScrollX();
    }

    public void setOnItemClickListener(MusicVideoBarView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }


    /**
     * Counts clips whose right end lies strictly left of the cursor, giving the list position for
     * a clip inserted there: clips ending at 100 and 300 with the cursor at 200 give 1.
     */
    public int getInsertMusicIndex() {
        int scrollX = getScrollX();

        int insertIndex = 0;
        for(MusicEditInfo musicEditInfo : musics) {
            if(scrollX > musicEditInfo.getInsertTimeMs() + musicEditInfo.getWidthPx()) {
                insertIndex += 1;
            }
        }
        return insertIndex;
    }

    /**
     * 当前位置右侧可用的空闲宽度
     * @return
     */
    public int getSpecifiedFreeArea() {
        int scrollX = getScrollX();

        int specifiedFreeArea = totalWidth - scrollX;

        for(MusicEditInfo musicEditInfo : musics) {
            if (scrollX < musicEditInfo.getInsertTimeMs()) {
                int onTheRight = musicEditInfo.getInsertTimeMs() - scrollX;

                if (onTheRight < specifiedFreeArea) {
                    specifiedFreeArea = onTheRight;
                }
            }
        }

        return specifiedFreeArea;
    }

    /**
     * Scales a pixel offset by the summed trimmed length: pixel 250 on a 1000 px timeline of
     * length 20000 gives 5000.
     */
    private int pixelToTime(int time) {
        float percentage = time  * 1.0f / totalWidth;
        return (int) (percentage * VideoEditDataManager.getInstance().sumTrimmedLength());
    }

    /**
     * Inverse of pixelToTime in float arithmetic, so a zero length yields no exception; the cast
     * turns the infinite quotient into Integer.MAX_VALUE.
     */
    private int timeToPixel(int time) {
        int videoDuration = VideoEditDataManager.getInstance().sumTrimmedLength();
        DebugLog.debug("commitAllowingStateLoss", "videoDuration: " + videoDuration);
        DebugLog.debug("pj", "time: " + time);
        DebugLog.debug("pj", "mWidth: " + totalWidth);
        return (int) ((float) totalWidth * time / videoDuration);
    }

    /**
     * invalidate only works on the UI thread, so other threads request the redraw with
     * postInvalidate.
     */
    public void setThumbnailBitmap(ArrayList<Bitmap> thumbnails) {
        this.thumbnails = thumbnails;
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Reflects the last drawn frame.
     */
    public int getCurrentMusicIndex() {
        return currentMusicIndex;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    /**
     * Every callback runs on the UI thread from touch handling or scroll updates.
     */
    public interface OnViewChangeListener {

        /**
         * 整段时间轴滚动变化监听
         *
         * @param percent
         */
        void onScrollProgress(float percent);

        /**
         * 开始滚动
         */
        void onScrollStart();

        /**
         * 滚动进度变化
         */
        void onScrollChanged(float percent);

        /**
         * index is the clip's list position; offset is its new start from pixelToTime.
         */
        void onItemMoved(int index, int offset);

        /**
         * Called with true when startDrag hits a clip and false when that drag is released or
         * cancelled.
         */
        void onDragStateChanged(boolean isDragging);
    }

    /**
     * viewBar中元素的点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(MusicEditInfo info, int index);
    }

    /**
     * Keeps the given list itself, so drags change the caller's clip objects.
     */
    public void setMusics(List<MusicEditInfo> musics) {
        this.musics = musics;
        invalidate();
    }

    public void setOnViewChangeListener(OnViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

}
