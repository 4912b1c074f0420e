/*
 * Lays out timeline items in stacked horizontal tracks. onMeasure optionally turns each clip's
 * time range into a left margin and width through the TimelineScale. It measures ordinary children
 * against their track's height and grows track heights to fit. It then measures anchored
 * (deferred) children, stacks the track ranges with spacing, and sizes itself to the widest
 * content plus head and tail padding. onLayout centres ordinary children in their track, then
 * places deferred children against anchor views looked up by unique id. That map is kept by
 * onViewAdded and onViewRemoved. Drags end in commitClipDrag, which turns the view's X back into a
 * margin and a time range.
 */
package com.video.master.function.track.base;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.video.master.function.track.listener.TrackStateListener;
import com.video.master.function.track.listener.TrackViewListener;
import com.video.master.function.track.snapshot.TrackSnapshot;
import com.video.master.utils.SafeArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrackParent extends ViewGroup {
    /**
     * 轨道总数
     */
    private int trackTotalCount = 0;
    /**
     * 首尾预留padding
     */
    private int headTailPadding = 0;
    /**
     * 底部padding
     */
    private int bottomPadding = 0;

    /**
     * 时间尺度
     */
    private TimelineScale timelineDisplayScale;
    /**
     * 是否自动按时间长度拉动轨道条
     */
    private boolean autoUpdateTrackSlider;

    /**
     * When above zero, onMeasure uses this as the measured width instead of the content width.
     */
    private int fixedParentWidth = 0;

    /**
     * 每个轨道的配置
     * key -> 第几条轨道
     */
    private final SafeArrayList<TrackConfig> trackConfigs = new SafeArrayList<>();
    /**
     * 轨道所在的区域
     */
    private final SafeArrayList<TrackRange> trackMeasurements = new SafeArrayList<>();
    /**
     * 子View中标记为 LayoutDeferred 的 View
     */
    private final List<View> deferredChildren = new ArrayList<>();
    /**
     * 存放特定Key的View
     */
    private final Map<Integer, View> viewsByUniqueId = new HashMap<>();

    /**
     * 默认轨道配置
     */
    private TrackConfig defaultTrackConfig;

    /**
     * 子View添加删除监听
     */
    @Nullable
    private TrackViewListener trackEventHandler;

    //轨道子View个数监听
    @Nullable
    private TrackStateListener childrenEmptyObserver;

    /**
     * Anchor ids refer to getUniqueId values held in viewsByUniqueId. Any negative id means no
     * anchor.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * 所在第几轨道,从0开始
         */
        public int trackIndex;
        /**
         * 距离尺度左边的长度
         */
        public int leftMargin = -1;
        /**
         * 在轨道内距离顶部的偏移
         */
        public int topMargin = -1;
        /**
         * 尺寸参考的View
         * 以唯一key传递
         *
         * @see TrackItemView#getUniqueId()
         */
        public int sizeAnchorId = -1;
        /**
         * 以某个位置的左边为参考位置
         */
        public int leftAnchorLeftId = -1;
        /**
         * 以某个位置的右边为参考位置
         */
        public int leftAnchorRightId = -1;
        /**
         * 以某个位置的左边为参考位置
         */
        public int rightAnchorLeftId = -1;
        /**
         * 以某个位置的右边为参考位置
         */
        public int rightAnchorRightId = -1;

        /**
         * 以某个位置的顶部为参考位置
         */
        public int topAnchorTopId = -1;
        /**
         * 以某个位置的底部为参考位置
         */
        public int topAnchorBottomId = -1;
        /**
         * 以某个位置的底部为参考位置
         */
        public int bottomAnchorBottomId = -1;
        /**
         * 以某个位置的顶部为参考位置
         */
        public int bottomAnchorTopId = -1;

        /**
         * Used only for deferred children: they are subtracted from an anchored right or bottom
         * edge, and rightMargin also shifts a left-anchored child leftwards.
         */
        public int rightMargin;
        public int bottomMargin;

        /**
         * Added to the EXACTLY measure specs built from the size anchor's measured size in
         * measureDeferredChildren.
         */
        public int widthAdjust;
        public int heightAdjust;

        public LayoutParams(@NonNull Context c, @Nullable AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Copies every track field; width and height come through the super copy.
         */
        public LayoutParams(@NonNull LayoutParams source) {
            super(source);
            this.leftMargin = source.leftMargin;
            this.topMargin = source.topMargin;
            this.trackIndex = source.trackIndex;
            this.rightMargin = source.rightMargin;
            this.bottomMargin = source.bottomMargin;
            this.sizeAnchorId = source.sizeAnchorId;

            this.widthAdjust = source.widthAdjust;
            this.heightAdjust = source.heightAdjust;

            this.topAnchorTopId = source.topAnchorTopId;
            this.topAnchorBottomId = source.topAnchorBottomId;
            this.bottomAnchorTopId = source.bottomAnchorTopId;
            this.bottomAnchorBottomId = source.bottomAnchorBottomId;

            this.leftAnchorLeftId = source.leftAnchorLeftId;
            this.leftAnchorRightId = source.leftAnchorRightId;
            this.rightAnchorLeftId = source.rightAnchorLeftId;
            this.rightAnchorRightId = source.rightAnchorRightId;
        }
    }

    public TrackParent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // On by default, so every measure pass re-derives clip positions from their times.
        autoUpdateTrackSlider = true;
        initDefaults();
    }

    /**
     * 初始化默认属性
     */
    private void initDefaults() {
        // The default track is 50dp high, with 6dp spacing above each track and 10dp of extra
        // height below the last.
        int defaultTrackHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());
        int defaultTrackSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getResources().getDisplayMetrics());
        bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Half the screen width is reserved before and after the content, so time zero sits that
        // far in from the parent's left edge.
        headTailPadding = getResources().getDisplayMetrics().widthPixels / 2;
        defaultTrackConfig = new TrackConfig(false, defaultTrackHeight, defaultTrackSpace);
        // Pixels per second start at TrackDimens.defaultScaleDp; at 144 px per second, 2500 ms
        // maps to 360 px.
        timelineDisplayScale = new TimelineScale(TrackDimens.defaultScaleDp);
    }

    /**
     * 设置时间尺度
     * @param timelineDisplayScale 时间尺度数据
     */
    public void setTimelineDisplayScale(@NonNull TimelineScale timelineDisplayScale) {
        this.timelineDisplayScale = timelineDisplayScale;
        // When detached, the new scale is only read at the next measure pass.
        if (isAttachedToWindow()) {
            requestLayout();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Measure, layout and onViewAdded cast every child to TrackItemView and LayoutParams, so
        // other types are refused here.
        if (!(child instanceof TrackItemView)) {
            throw new UnsupportedOperationException("Your child should implement TrackItemView");
        }
        if (child.getLayoutParams() != null && !(child.getLayoutParams() instanceof LayoutParams)) {
            throw new UnsupportedOperationException("LayoutParams will only accepted TrackParent.LayoutParams");
        }
        if (params != null && !(params instanceof LayoutParams)) {
            throw new UnsupportedOperationException("LayoutParams will only accepted TrackParent.LayoutParams");
        }
        super.addView(child, index, params);
    }

    /**
     * 创建当前所有轨道的快照
     */
    public TrackSnapshot getTrackViewHelper() {
        return TrackSnapshot.capture(this);
    }

    /**
     * 创建某一条轨道的快照
     */
    public TrackSnapshot getTrackViewHelperAt(int trackIndex) {
        return TrackSnapshot.captureTrack(this, trackIndex);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // New default params have trackIndex 0 and every margin and anchor at -1.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * 获取某一条轨道的配置
     *
     * @param trackNum 第几条轨道 (从0开始)
     */
    @NonNull
    public TrackConfig getTrackConfig(int trackNum) {
        // The config object is shared and mutable: onMeasure grows its height in place.
        TrackConfig config = trackConfigs.get(trackNum);
        if (config != null)
            return config;

        // 找不到轨道配置信息时复制一份默认的
        config = defaultTrackConfig.copy();
        trackConfigs.set(trackNum, config);
        return config;
    }

    /**
     * 获取某一条轨道的所占的区域
     */
    @Nullable
    public TrackRange getTrackMeasurement(int trackNum) {
        // Null until an onMeasure pass has covered this track.
        return trackMeasurements.get(trackNum);
    }

    @NonNull
    public final TrackConfig getDefaultTrackConfig() {
        return defaultTrackConfig;
    }

    @Px
    public int getFixedParentWidth() {
        return fixedParentWidth;
    }

    /**
     * 获取前后预留位置
     */
    public int getHeadTailPadding() {
        return headTailPadding;
    }

    @NonNull
    public TimelineScale getTimelineDisplayScale() {
        return timelineDisplayScale;
    }

    /**
     * 获取轨道显示区域的长度
     */
    public int getTrackLength() {
        // This is the content width without the head and tail padding on both sides.
        return getWidth() - 2 * headTailPadding;
    }

    public SafeArrayList<TrackRange> getTrackMeasurementsSnapshot() {
        return new SafeArrayList<>(trackMeasurements);
    }

    /**
     * 获取轨道总数
     */
    public int getTrackTotalCount() {
        return trackTotalCount;
    }

    /**
     * 根据布局位置更新所有片段的时间范围
     */
    public void refreshAllClips() {
        View child;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            child = getChildAt(i);
            if (child instanceof TrackClip) {
                // This is the reverse of syncClipToTime: margins become times.
                updateClipBounds((TrackClip) child);
            }
        }
    }

    /**
     * 根据片段的时间范围更新其布局参数
     *
     * @param clip 需要改变的轨道
     */
    public void syncClipToTime(TrackClip clip) {
        // At 144 px per second, start 1000 and end 3500 give left 144 and width 360. The margin
        // excludes headTailPadding, which onLayout adds.
        int leftX = timelineDisplayScale.timeToPixels(clip.getTrackStartTime());
        int rightX = timelineDisplayScale.timeToPixels(clip.getTrackEndTime());
        clip.getTrackLayoutParams().leftMargin = leftX;
        clip.getTrackLayoutParams().width = rightX - leftX;
    }

    /**
     * 根据布局参数更新片段的时间范围
     */
    public void updateClipBounds(TrackClip clip) {
        LayoutParams lp = clip.getTrackLayoutParams();
        int leftX = lp.leftMargin;
        int rightX = lp.leftMargin + lp.width;
        // Both conversions truncate, so a round trip can drift: 1003 ms becomes 144 px, which
        // comes back as 1000 ms.
        clip.setTrackTimeRange(timelineDisplayScale.pixelsToTime(leftX), timelineDisplayScale.pixelsToTime(rightX));
    }

    /**
     * 持久化敲定相对位置
     */
    public void commitClipDrag(TrackClip clip) {
        // getX includes the drag translation, so the margin must be read before the translation is
        // cleared. The time is updated before the layout request, so when auto sync is on the next
        // measure rebuilds the same margin.
        clip.getTrackLayoutParams().leftMargin = (int) (clip.getView().getX() - headTailPadding);
        updateClipBounds(clip);
        clip.getView().setTranslationX(0);
        clip.getView().setTranslationY(0);
        clip.getView().requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        SystemClock.uptimeMillis();
        // The list is rebuilt on every pass because onMeasure refills it too.
        deferredChildren.clear();
        View view;
        LayoutParams lp;
        final int childCount = getChildCount();
        TrackItemView trackItemView;

        for (int i = 0; i < childCount; ++i) {
            view = this.getChildAt(i);
            if (view.getVisibility() == GONE) continue;
            trackItemView = ((TrackItemView) view);
            lp = ((LayoutParams) view.getLayoutParams());
            if (trackItemView.isLayoutDeferred()) {
                deferredChildren.add(view);
            } else {
                final int width = view.getMeasuredWidth();
                final int height = view.getMeasuredHeight();
                final int trackIndex = lp.trackIndex;

                // trackMeasurements is filled in onMeasure, so layout relies on a measure pass
                // having covered this track index.
                final int top = trackMeasurements.get(trackIndex).start;
                final int bottom = top + getTrackConfig(trackIndex).height;

                int leftX = headTailPadding + lp.leftMargin;
                // Children are centred in the track. For example, a track starting at 6 with
                // height 50 and a child of 44 gives 6+3=9, plus topMargin.
                int topY = top + (bottom - top - height) / 2 + lp.topMargin;

                view.layout(
                        leftX,
                        topY,
                        leftX + width,
                        topY + height);
            }
        }

        // Deferred children are placed last, so the getTop and getLeft of their anchors already
        // hold this pass's positions.
        layoutDeferredChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child;
        LayoutParams lp;
        TrackItemView trackItemView;
        TrackConfig trackConfig;
        // widthHold keeps the furthest right content edge; trackNum keeps the highest track index
        // used.
        int widthHold = 0, trackNum = 0;
        final int childCount = getChildCount();
        deferredChildren.clear();

        // 每条轨道的宽度和高度有自己的定义来限制子View轨道位置和高度
        for (int i = 0; i < childCount; ++i) {
            child = getChildAt(i);
            lp = (LayoutParams) child.getLayoutParams();
            trackItemView = (TrackItemView) child;
            if (trackItemView.isLayoutDeferred()) {
                // 处理可以锚定在另一个 View 上的 View
                deferredChildren.add(child);
            } else {
                // 轨道高/宽适配代码
                if (lp.trackIndex < 0) {
                    // 轨道序号最小为0
                    lp.trackIndex = 0;
                }
                trackConfig = getTrackConfig(lp.trackIndex);
                // Wrap-content tracks let the child pick its height; other tracks force the
                // configured height exactly.
                int trackHeightSpec = trackConfig.wrapContent
                        ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                        : MeasureSpec.makeMeasureSpec(trackConfig.height, MeasureSpec.EXACTLY);

                // The sync runs before measureChild, so the measurement uses the width derived
                // from time.
                if (autoUpdateTrackSlider && child instanceof TrackClip) {
                    // 按片段时间更新子View的位置和宽度
                    syncClipToTime((TrackClip) child);
                }
                measureChild(child, widthMeasureSpec, trackHeightSpec);

                // 轨道高度取配置高度与子View高度的较大值
                int childHeight = trackConfig.wrapContent ? child.getMeasuredHeight() : trackConfig.height;
                if (trackConfig.height < childHeight) {
                    trackConfig.height = childHeight;
                }
                // A child with leftMargin 144 and width 360 pushes widthHold to at least 504.
                widthHold = Math.max(widthHold, child.getMeasuredWidth() + lp.leftMargin);
                trackNum = Math.max(trackNum, lp.trackIndex);
            }
        }

        // 测量延迟布局的子View
        measureDeferredChildren(widthMeasureSpec, heightMeasureSpec);

        // Tracks up to the highest used index all get ranges, even empty ones. With no ordinary
        // children there is one track.
        trackTotalCount = trackNum + 1;
        int trackStartLine = 0, trackEndLine = 0;
        for (int i = 0; i < trackTotalCount; i++) {
            trackConfig = getTrackConfig(i);
            if (trackConfig.height == 0) {  // 高度为0时使用默认高度
                trackConfig.height = defaultTrackConfig.height;
            }
            // With 6 spacing and 50 height, track 0 spans 6–56 and track 1 spans 62–112.
            trackStartLine = trackEndLine + trackConfig.spacing;
            trackEndLine = trackStartLine + trackConfig.height;
            trackMeasurements.set(i, new TrackRange(trackStartLine, trackEndLine));
        }

        int width = widthHold + 2 * headTailPadding;
        // The height is at least the spec size and the stacked tracks, plus bottomPadding on top
        // of either.
        int height = Math.max(MeasureSpec.getSize(heightMeasureSpec), trackEndLine) + bottomPadding;

        if (fixedParentWidth > 0) {
            setMeasuredDimension(fixedParentWidth, height);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    private void layoutDeferredChildren() {
        View child;
        LayoutParams lp;
        int width, height, leftX, topY, rightX, bottomY;
        Integer anchorTop, anchorBottom, anchorLeft, anchorRight;
        for (Iterator<View> iterator = deferredChildren.iterator(); iterator.hasNext(); ) {
            child = iterator.next();
            lp = (LayoutParams) child.getLayoutParams();
            int trackIndex = lp.trackIndex;
            // A deferred child's track must already have a config entry, created by an ordinary
            // child or an earlier getTrackConfig call.
            if (trackIndex > trackConfigs.size() - 1) {
                throw new RuntimeException();
            }
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();

            // clip的Top锚点
            anchorTop = lp.topAnchorTopId < 0 ? null
                    : ((viewsByUniqueId.get(lp.topAnchorTopId) == null) ? null : viewsByUniqueId.get(lp.topAnchorTopId).getTop());
            // The top edge prefers the anchor's top (topAnchorTopId) and falls back to
            // topAnchorBottomId. A negative or unregistered id yields null.
            anchorTop = anchorTop != null ? anchorTop
                    : (lp.topAnchorBottomId < 0 ? null
                    : ((viewsByUniqueId.get(lp.topAnchorBottomId) == null) ? null : viewsByUniqueId.get(lp.topAnchorBottomId).getBottom()));

            // clip的Bottom锚点
            anchorBottom = lp.bottomAnchorTopId < 0 ? null
                    : ((viewsByUniqueId.get(lp.bottomAnchorTopId) == null) ? null : viewsByUniqueId.get(lp.bottomAnchorTopId).getTop());
            // The bottom edge prefers the anchor's top (bottomAnchorTopId) and falls back to the
            // anchor's bottom.
            anchorBottom = anchorBottom != null ? anchorBottom
                    : (lp.bottomAnchorBottomId < 0
                    ? null
                    : ((viewsByUniqueId.get(lp.bottomAnchorBottomId) == null) ? null : viewsByUniqueId.get(lp.bottomAnchorBottomId).getBottom()));

            // clip的left锚点
            anchorLeft = lp.leftAnchorLeftId < 0 ? null
                    : ((viewsByUniqueId.get(lp.leftAnchorLeftId) == null) ? null : viewsByUniqueId.get(lp.leftAnchorLeftId).getLeft());
            anchorLeft = anchorLeft != null ? anchorLeft
                    : (lp.leftAnchorRightId < 0 ? null
                    : ((viewsByUniqueId.get(lp.leftAnchorRightId) == null) ? null : viewsByUniqueId.get(lp.leftAnchorRightId).getRight()));

            // clip的right锚点
            anchorRight = lp.rightAnchorLeftId < 0 ? null
                    : ((viewsByUniqueId.get(lp.rightAnchorLeftId) == null) ? null : viewsByUniqueId.get(lp.rightAnchorLeftId).getLeft());
            anchorRight = anchorRight != null ? anchorRight
                    : (lp.rightAnchorRightId < 0 ? null
                    : ((viewsByUniqueId.get(lp.rightAnchorRightId) == null) ? null : viewsByUniqueId.get(lp.rightAnchorRightId).getRight()));

            // 开始对占位View放置自己的位置
            if (anchorTop != null) {
                // With both anchors the child is centred between them: top 10, bottom 60 and
                // height 30 give 20, plus topMargin.
                topY = (anchorBottom != null ? (anchorTop + anchorBottom - height) / 2 : anchorTop) + lp.topMargin;
                bottomY = topY + height;
            } else if (anchorBottom != null) {
                // With only a bottom anchor, the bottom edge sits bottomMargin above it.
                bottomY = anchorBottom - lp.bottomMargin;
                topY = bottomY - height;
            } else {
                // 没有锚点时以所在轨道的顶部为参考
                topY = trackMeasurements.get(trackIndex).start + lp.topMargin;
                bottomY = topY + height;
            }

            if (anchorLeft != null) {
                // With both horizontal anchors the child is centred, then shifted by leftMargin
                // minus rightMargin.
                leftX = (anchorRight != null ? (anchorLeft + anchorRight - width) / 2 : anchorLeft) + lp.leftMargin - lp.rightMargin;
                rightX = leftX + width;
            } else if (anchorRight != null) {
                rightX = anchorRight - lp.rightMargin;
                leftX = rightX - width;
            } else {
                // 定义左边坐标
                leftX = lp.leftMargin;
                rightX = leftX + width;
            }
            // 放置子View, 四边各偏移1像素
            child.layout(++leftX, ++topY, ++rightX, ++bottomY);
        }
    }

    private void measureDeferredChildren(int widthMeasureSpec, int heightMeasureSpec) {
        View child;
        LayoutParams lp;
        View anchorView;
        for (Iterator<View> iterator = deferredChildren.iterator(); iterator.hasNext(); ) {
            child = iterator.next();
            lp = (LayoutParams) child.getLayoutParams();
            // With no size anchor, or an anchor id not in the map, the child is measured against
            // the parent's own specs.
            if (lp.sizeAnchorId == -1) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else {
                anchorView = viewsByUniqueId.get(lp.sizeAnchorId);
                if (anchorView == null) {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                } else {
                    measureChild(child, MeasureSpec.makeMeasureSpec(anchorView.getMeasuredWidth(), MeasureSpec.EXACTLY) + lp.widthAdjust,
                            MeasureSpec.makeMeasureSpec(anchorView.getMeasuredHeight(), MeasureSpec.EXACTLY) + lp.heightAdjust);
                }
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        TrackItemView trackItemView = (TrackItemView) child;
        // A duplicate id replaces the earlier mapping, and removing either view clears the entry.
        viewsByUniqueId.put(trackItemView.getUniqueId(), child);
        if (trackEventHandler != null) {
            trackEventHandler.onViewAttached(child);
        }
        // onBegin fires when the child count goes from zero to one; onEnd below fires when it
        // returns to zero.
        if (childrenEmptyObserver != null && getChildCount() == 1) {
            childrenEmptyObserver.onBegin();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        TrackItemView trackItemView = (TrackItemView) child;
        viewsByUniqueId.remove(trackItemView.getUniqueId());
        if (trackEventHandler != null) {
            trackEventHandler.onViewDetached(child);
        }
        if (childrenEmptyObserver != null && getChildCount() == 0) {
            childrenEmptyObserver.onEnd();
        }
    }

    /**
     * 设置是否自动按时间长度拉动轨道条
     * @param autoUpdateTrackSlider true-设置自动拉动
     */
    public void setAutoUpdateTrackSliderByTime(boolean autoUpdateTrackSlider) {
        // No relayout is requested, so the change applies at the next measure.
        this.autoUpdateTrackSlider = autoUpdateTrackSlider;
    }

    /**
     * 设置子View数量变为空或非空时的回调
     *
     * @param childrenEmptyListener 回调设置对象
     */
    public void setChildrenEmptyObserver(@Nullable TrackStateListener childrenEmptyListener) {
        this.childrenEmptyObserver = childrenEmptyListener;
    }

    public void setDefaultTrackConfig(TrackConfig defaultTrackConfig) {
        // Tracks that already have a config keep their old copy. Only new tracks and the
        // zero-height fallback use the new default.
        this.defaultTrackConfig = defaultTrackConfig;
        requestLayout();
    }

    public void setFixedParentWidth(@Px int fixedParentWidth) {
        this.fixedParentWidth = fixedParentWidth;
        requestLayout();
    }

    /**
     * 设置子View的添加删除监听
     *
     * @param trackEventHandler 新的监听器
     */
    public void setTrackEventHandler(@NonNull TrackViewListener trackEventHandler) {
        this.trackEventHandler = trackEventHandler;
    }
}
