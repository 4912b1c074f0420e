/*
 * Draws a horizontal track of magic paint icons over a time window of the video and answers count,
 * time and type queries about them. Each PaintItem keeps its start and end in milliseconds;
 * setRange maps them to pixel rects using scale (view width divided by the window length), hides
 * items outside the window and makes the newest visible one fully opaque. The undo and confirm
 * flows share one blink animator that pulses the alpha of the list's last item, and undoLastAdd
 * reports the dropped item's position to a listener. The getCurrentAdd methods treat
 * currentAddCount as the number of newest items at the end of the list.
 */
package com.video.master.function.edit.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.magic.MagicGifBean;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 漫画绘制组件
 */

public class MagicPaintSeekView extends View {


    /**
     * Pulses the alpha of the list's last item between 120 and 255. drawUndoMark and confirmAdd
     * start it, and endUndo cancels it.
     */
    private ValueAnimator blinkAnimator;
    private Paint          paint;
    /**
     * Pixels per millisecond, equal to the view width divided by videoDuration. Example: 1000 px
     * over a 10000 ms window gives 0.1.
     */
    private float          scale;
    /**
     * Shaded band drawn behind the newest item or across the view. It is 50dp tall, and onMeasure
     * keeps its right edge equal to the width.
     */
    private Rect           indicatorRect;
    /**
     * Length of the shown window in milliseconds, equal to endPosition minus startOffset.
     */
    private int videoDuration;

    //当前添加的图标（滤镜）数量
    private int currentAddCount = 0;
    /**
     * Width seen at the previous measure pass. While it is 0, setRange never skips its work and
     * onMeasure reruns setRange.
     */
    private int lastWidth;
    /**
     * Newest items sit at the end, and several methods treat that tail as the current add session.
     */
    private List<PaintItem> paintItems = new ArrayList<>();
    // 用于漫画（滤镜）图标 的呈现和选取
    private int         startOffset    = 0;
    /**
     * Window end in milliseconds. onMeasure treats a non-zero value as a sign that setRange has
     * already been called.
     */
    private int         endPosition;
    /**
     * Set by confirmAdd. While it is true, onDraw shades a band behind the newest visible item.
     */
    private boolean     animating;
    /**
     * When true, onDraw shades the band across the full width after drawing the items.
     */
    private boolean     showIndicator;

    /**
     * The single Paint is shared by every draw call, which resets its shader and alpha for each
     * item.
     */
    public MagicPaintSeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        init();
    }

    public MagicPaintSeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        init();
    }

    // 更新缩放比例
    private void updateScale() {
        // Before layout, getWidth() is 0 and scale becomes 0, so onDraw retries while scale is
        // still 0.
        scale = (float) getWidth() / (float) videoDuration;
    }


    /**
     * Scans from the end for the newest item that is not hidden. Returns -1 when the list is empty
     * or every item is hidden.
     */
    private int findLastVisibleIndex() {
        if (!paintItems.isEmpty()) {
            for (int i = paintItems.size() - 1; i >= 0; i--) {
                if (!paintItems.get(i).hidden) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void init() {
        //alpha 闪烁动画效果
        blinkAnimator = ValueAnimator.ofInt(120, 255);
        // Each half-cycle lasts 600 ms. REVERSE with INFINITE repeats makes the alpha rise and
        // fall until the animator is cancelled.
        blinkAnimator.setDuration(600);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (!paintItems.isEmpty()) {
                    // Targets the list's last item, not the last visible one. The value becomes
                    // that item's draw alpha in onDraw.
                    paintItems.get(paintItems.size() - 1).alpha = value;
                    invalidate();
                }
            }
        });
        // getWidth() is still 0 during construction, so onMeasure fills in the right edge later.
        indicatorRect = new Rect(0, 0, getWidth(),
                DensityUtils.dp2px(WowApplication.getApplication(), 50));

    }

    /**
     * Drops every item from index lastCount (read from MagicEffectManager) to the end, lowering
     * currentAddCount by one per dropped item but never below 0. Returns early when ListUtils
     * rejects lastCount as an index. Example: with 5 items, lastCount 3 and currentAddCount 2,
     * items 3 and 4 are removed and the count ends at 0.
     */
    public void removeItemsFromCurrent(){

        int lastCount = MagicEffectManager.getInstance().getLastCount();
        if (!ListUtils.isValidIndex(paintItems,lastCount))
            return;

        // This local list of the tail shadows the field. removeAll then deletes those same objects
        // from the field.
        ArrayList<PaintItem> paintItems = new ArrayList<>();
        for (int i = lastCount;i<this.paintItems.size();i++){
            paintItems.add(this.paintItems.get(i));

            if (currentAddCount > 0){
                currentAddCount--;
            }
        }

        this.paintItems.removeAll(paintItems);

        if (!this.paintItems.isEmpty()){
            int lastVisibleIndex = findLastVisibleIndex();
            if (lastVisibleIndex >= 0){
                // Restores full opacity on the new newest visible item, which may still carry the
                // 180 set by setRange or a blink value.
                this.paintItems.get(lastVisibleIndex).alpha = 255;
            }
        }
        invalidate();
    }

    /**
     * 撤销漫画（滤镜）图标的添加，回调选取的图标的startPosition,name和 key
     */
    public void undoLastAdd(OnPaintSelectedListener listener) {
        // Removes the newest visible item and then also purges every hidden item from the list.
        if (hasVisibleItems()) {
            int lastVisibleIndex = findLastVisibleIndex();
            PaintItem paintItem = paintItems.get(lastVisibleIndex);
            PaintItem hiddenItem = paintItems.get(lastVisibleIndex);
            paintItems.remove(hiddenItem);
            List<PaintItem> deletionList = new ArrayList<>();
            for (int i = 0; i < paintItems.size(); i++) {
                if (paintItems.get(i).hidden) {
                    deletionList.add(paintItems.get(i));
                }
            }
            paintItems.removeAll(deletionList);
            deletionList.clear();

            if (!paintItems.isEmpty())
                paintItems.get(findLastVisibleIndex()).alpha = 255;

            if (currentAddCount > 0)
                currentAddCount--;
            if (listener != null) {
                // Converts the removed rect's left edge back to milliseconds, rounds it and adds
                // the window start. Example: left 150 px at scale 0.1 with startOffset 1000 gives
                // 2500.
                int startPosition = (int) (hiddenItem.rect.left / scale + 0.5) + startOffset;
                listener.onSelected(startPosition, paintItem.magicPaint.getPaintName(),
                        paintItem.magicPaint.getPaintKey());
            }
            invalidate();
        }
    }

    /**
     * Passed to undoLastAdd by endUndo. It may be null, in which case nothing is reported.
     */
    private OnPaintSelectedListener paintSelectedListener;

    /** Told where the track stands when a confirmed undo drops a paint. */
    public void setOnPaintSelectedListener(OnPaintSelectedListener listener) {
        paintSelectedListener = listener;
    }

    /** Marks the paint an undo would drop: the last item blinks until endUndo. */
    public void drawUndoMark(boolean fromGuide) {
        blinkAnimator.start();
    }

    /** Stops the undo mark; a confirmed undo drops the last paint through undoLastAdd. */
    public void endUndo(boolean confirmed) {
        // Cancelling leaves the last item at whatever alpha the blink had reached, so that alpha
        // is reset to 255 next.
        blinkAnimator.cancel();
        if (!paintItems.isEmpty()) {
            paintItems.get(paintItems.size() - 1).alpha = 255;
        }
        if (confirmed) {
            undoLastAdd(paintSelectedListener);
        }
        invalidate();
    }

    /**
     * True when at least one item is not hidden.
     */
    public boolean hasVisibleItems() {
        int count = 0;
        for (int i = 0; i < paintItems.size(); i++) {
            if (paintItems.get(i).hidden)
                continue;
            count++;
        }
        return count > 0;
    }

    public boolean hasPendingAdd() {
        return currentAddCount != 0;
    }

    /**
     * Keeps each distinct paintId once, in first-seen order and including hidden items, but writes
     * the item's paint key followed by '*'. Example: ids a, a, b give 'keyA*keyB*', and an empty
     * list gives an empty string. Every paintId must be non-null.
     */
    public String getAllAddedPaintId() {
        List<PaintItem> temp = new ArrayList<>();
        for (int i = 0; i < paintItems.size(); i++) {
            PaintItem item = paintItems.get(i);
            boolean miss = true;
            for (PaintItem paintItem : temp) {
                if (paintItem.paintId.equals(item.paintId)) {
                    miss = false;
                    break;
                }
            }
            if (miss)
                temp.add(item);
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (PaintItem paintItem : temp) {
            stringBuilder.append(paintItem.magicPaint.getPaintKey()).append("*");
        }
        return stringBuilder.toString();
    }

    /**
     * Counts visible items per paint key and writes 'key*count_' for each key. Key order follows
     * the HashMap and is not fixed. Example: two of k1 and one of k2 give 'k1*2_k2*1_' or
     * 'k2*1_k1*2_'.
     */
    public String getAllAddedPaintIdAndNum() {
        Map<String, Integer> temp = new HashMap<>();
        for (int i = 0; i < paintItems.size(); i++) {
            if (paintItems.get(i).hidden)
                continue;
            String key = paintItems.get(i).magicPaint.getPaintKey();
            if (temp.containsKey(key)) {
                temp.put(key, temp.get(key) + 1);
            } else {
                temp.put(key, 1);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : temp.keySet()) {
            stringBuilder.append(key).append("*").append(temp.get(key)).append("_");
        }
        return stringBuilder.toString();
    }

    /**
     * Uses the same distinct-by-paintId walk as getAllAddedPaintId, hidden items included, but
     * writes paint names joined by '*'.
     */
    public String getAllAddedPaintName() {
        List<PaintItem> temp = new ArrayList<>();
        for (int i = 0; i < paintItems.size(); i++) {
            PaintItem item = paintItems.get(i);
            boolean miss = true;
            for (PaintItem paintItem : temp) {
                if (paintItem.paintId.equals(item.paintId)) {
                    miss = false;
                    break;
                }
            }
            if (miss)
                temp.add(item);
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (PaintItem paintItem : temp) {
            stringBuilder.append(paintItem.magicPaint.getPaintName()).append("*");
        }
        return stringBuilder.toString();
    }

    /**
     * Counts visible items per paint name and writes 'name*count_' for each name, in HashMap
     * order.
     */
    public String getAllAddedPaintNameAndNum() {
        Map<String, Integer> temp = new HashMap<>();
        for (int i = 0; i < paintItems.size(); i++) {
            if (paintItems.get(i).hidden)
                continue;

            String name = paintItems.get(i).magicPaint.getPaintName();
            if (temp.containsKey(name)) {
                temp.put(name, temp.get(name) + 1);
            } else {
                temp.put(name, 1);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String name : temp.keySet()) {
            stringBuilder.append(name).append("*").append(temp.get(name)).append("_");
        }
        return stringBuilder.toString();
    }
    // 获取当前置入时间
    public float getCurrentAddTotalTime() {
        // Sums the pixel widths of visible items among the newest currentAddCount entries,
        // skipping indices outside the list, and converts the sum to seconds. Example: 200 px at
        // scale 0.1 is 2000 ms, returned as 2.0.
        int total = 0;
        for (int i = 0; i < currentAddCount; i++) {
            int index = paintItems.size() - i - 1;
            if (index < 0 || index >= paintItems.size())
                continue;
            PaintItem paintItem = paintItems.get(index);
            if (!paintItem.hidden)
                total += (paintItem.rect.right - paintItem.rect.left);
        }
        return total / scale / 1000;
    }
    // 获取置入个数
    public int getCurrentAddTotalType() {
        // Counts distinct paintIds among the newest currentAddCount items, hidden ones included.
        // It expects currentAddCount to be at most the list size.
        List<PaintItem> temp = new ArrayList<>();
        for (int i = 0; i < currentAddCount; i++) {
            PaintItem item = paintItems.get(paintItems.size() - 1 - i);
            boolean miss = true;
            for (PaintItem paintItem : temp) {
                if (paintItem.paintId.equals(item.paintId)) {
                    miss = false;
                    break;
                }
            }
            if (miss)
                temp.add(item);
        }
        return temp.size();
    }

    /**
     * Right edge of the newest visible item in milliseconds, truncated rather than rounded, plus
     * startOffset. Returns 0 when nothing is visible.
     */
    public int getLastIconEndPosition() {
        if (hasVisibleItems())
            return (int) (paintItems.get(findLastVisibleIndex()).rect.right / scale) + startOffset;
        else
            return 0;
    }

    /**
     * Left-edge counterpart of getLastIconEndPosition, also truncated, so it can differ by 1 ms
     * from the rounded position that undoLastAdd reports.
     */
    public int getLastIconStartPosition() {
        if (hasVisibleItems())
            return (int) (paintItems.get(findLastVisibleIndex()).rect.left / scale) + startOffset;
        else
            return 0;
    }

    /**
     * Counts the items that are not hidden, unlike getTotalType, which counts hidden items too.
     */
    public int getTotalAddedNum() {
        if (paintItems == null)
            return 0;

        int count = 0;
        for (int i = 0; i < paintItems.size(); i++) {
            if (!paintItems.get(i).hidden)
                count++;
        }
        return count;
    }

    /**
     * Sums visible widths in pixels, divides by scale to get milliseconds and then by 1000 to get
     * seconds.
     */
    public float getTotalTime() {
        int total = 0;
        for (int i = 0; i < paintItems.size(); i++) {
            PaintItem paintItem = paintItems.get(i);
            if (!paintItem.hidden)
                total += (paintItem.rect.right - paintItem.rect.left);
        }
        return (float) total / scale / 1000;
    }

    /**
     * Counts distinct paintIds over the whole list, hidden items included.
     */
    public int getTotalType() {
        List<PaintItem> temp = new ArrayList<>();
        for (int i = 0; i < paintItems.size(); i++) {
            PaintItem item = paintItems.get(i);
            boolean miss = true;
            for (PaintItem paintItem : temp) {
                if (paintItem.paintId.equals(item.paintId)) {
                    miss = false;
                    break;
                }
            }
            if (miss)
                temp.add(item);
        }
        return temp.size();
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Shows an item only if it ends after startPosition and begins before endPosition. Its edges
     * are rounded to pixels and clamped to 0 and the width. Every item drops to alpha 180, then
     * the newest visible one goes back to 255. Example: a 1000–11000 ms window on 1000 px gives
     * scale 0.1. An item at 500–2000 gets left -49, clamped to 0, and right 100. An item ending at
     * exactly 1000 is hidden.
     */
    public synchronized void setRange(int startPosition, int endPosition) {
        // Skips the update only when the range is unchanged and the view has been measured.
        if (startOffset == startPosition && videoDuration == endPosition - startPosition && lastWidth != 0)
            return;
        startOffset = startPosition;
        this.endPosition = endPosition;
        videoDuration = endPosition - startPosition;
        updateScale();
        for (int i = 0; i < paintItems.size(); i++) {
            PaintItem paintItem = paintItems.get(i);
            paintItem.alpha = 180;
            if (paintItem.endPosition > startPosition
                    && paintItem.startPosition < endPosition) {
                int downX = (int) ((paintItem.startPosition - startPosition) * scale + 0.5);
                if (downX < 0)
                    downX = 0;
                int upX = (int) ((paintItem.endPosition - startPosition) * scale + 0.5);
                if (upX > getWidth())
                    upX = getWidth();

                paintItem.rect.left = downX;
                paintItem.rect.right = upX;
                paintItem.hidden = false;

            } else {
                paintItem.hidden = true;
            }
        }
        if (findLastVisibleIndex() != -1)
            paintItems.get(findLastVisibleIndex()).alpha = 255;

        invalidate();
    }

    // 确认添加：上报统计并开始闪烁动画
    public void confirmAdd(boolean add) {
        // Acts only when something is visible. It reports the newest visible paint's name and key
        // with the add flag, starts the blink and turns on the band drawn behind that item.
        if (hasVisibleItems()) {
            PaintItem items = paintItems.get(findLastVisibleIndex());
            EditStatistics.reportMagicAdd(items.magicPaint.getPaintName(),
                    items.magicPaint.getPaintKey(), add);
            blinkAnimator.start();
            animating = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputes scale when it is still 0, as it is before the view has a width.
        if (scale == 0)
            updateScale();

        int lastVisibleIndex = findLastVisibleIndex();

        for (int i = 0; i < paintItems.size(); i++) {
            // The band is drawn before the item, shifted up 10dp and then translated back, so the
            // item paints over it.
            if (i == lastVisibleIndex && animating) {
                canvas.translate(0, DensityUtils.dp2px(WowApplication.getApplication(), -10));
                paint.setARGB(130, 0, 0, 0);
                paint.setShader(null);
                canvas.drawRect(indicatorRect, paint);
                canvas.translate(0, DensityUtils.dp2px(WowApplication.getApplication(), 10));
            }

            if (paintItems.get(i).hidden)
                continue;
            // Shifts the canvas down by half the height left over by the rect. It shifts back
            // after drawing so later items start from the same origin.
            float translateY = (getHeight() - paintItems.get(i).rect.height()) / 2;
            canvas.translate(0, translateY);
            // Each item draws with its own bitmap shader at its own alpha. The shader is cleared
            // for the band so that it paints plain translucent black.
            paint.setShader(paintItems.get(i).shader);
            paint.setAlpha(paintItems.get(i).alpha);
            canvas.drawRect(paintItems.get(i).rect, paint);
            canvas.translate(0, -translateY);
        }

        if (showIndicator) {
            canvas.translate(0, DensityUtils.dp2px(WowApplication.getApplication(), -10));
            paint.setARGB(130, 0, 0, 0);
            paint.setShader(null);
            canvas.drawRect(indicatorRect, paint);
            canvas.translate(0, DensityUtils.dp2px(WowApplication.getApplication(), 10));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //宽度变化时更新绘图范围
        if (lastWidth == 0 && endPosition != 0)
            setRange(startOffset, endPosition);

        // Recorded after the check above, so the first pass still sees 0.
        lastWidth = getWidth();
        int height = getHeight();
        indicatorRect.right = getWidth();
        invalidate();
    }

    /**
     * Sets the window length without touching scale or startOffset. Scale is updated at the next
     * setRange, or in onDraw while it is 0.
     */
    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * One placed paint. rect is its span in view pixels, alpha is its draw alpha from 0 to 255 and
     * shader is its bitmap fill.
     */
    class PaintItem {
        public int alpha;
        BitmapShader shader;
        RectF rect;
        MagicGifBean magicPaint;
        // 漫画id
        private String paintId;
        // Start position in milliseconds.
        public int startPosition;
        // End position in milliseconds.
        public int endPosition;
        // Hidden when the paint is out of the edit range
        boolean hidden;
    }

    /**
     * Receives a removed paint's start in milliseconds along with its name and key.
     */
    public interface OnPaintSelectedListener {
        void onSelected(int startPosition, String paintName, String paintKey);
    }

}
