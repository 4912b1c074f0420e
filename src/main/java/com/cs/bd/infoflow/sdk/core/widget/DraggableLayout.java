/*
 * A FrameLayout that the user can drag by touch, with the touch handling chosen at run time from
 * five behaviors kept in a lazily filled array indexed by behaviorIndex. On ACTION_DOWN,
 * onTouchEvent stores the view's start position and the raw finger position in the current
 * behavior. It then hands every event to that behavior, which either consumes it or falls back to
 * FrameLayout's own handling, so clicks and long clicks keep working. Behaviors report drag start,
 * end and cancel to the registered DragCallback list; EdgeSnapAnimator is one such callback and
 * slides the view to a side edge when a drag ends. Positions can be clamped to an optional
 * limitRect, and subclasses can redirect how bounds, position and container width are read and
 * written.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.util.AlphaUtils;
import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;
import com.cs.bd.infoflow.sdk.core.util.TransformFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动布局
 *
 */
public class DraggableLayout extends FrameLayout {
    protected final int touchSlop;
    /**
     * One slot per behavior index 0 to 4, filled on first use and kept afterwards, so a behavior's
     * state such as its dragging flag survives switching away and back.
     */
    private final TouchBehavior[] behaviors = new TouchBehavior[5];
    private final List<DragCallback> callbacks = new ArrayList<>();
    /**
     * Reused by getViewRect on every call; callers that need to keep a rectangle must copy it.
     */
    private final RectF viewRect = new RectF();
    /**
     * Optional bounds in the same coordinates as getViewRect; null disables clamping. It is stored
     * as given, so later edits to the Rect change the clamp.
     */
    protected Rect limitRect;
    private int behaviorIndex = 0;
    private DragListener dragListener;

    public DraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableLayout(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Installed directly on the superclass so the current behavior can claim long presses even
        // when no external listener is set; setting any listener also makes the view
        // long-clickable.
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return getBehavior().onLongPress();
            }
        });
    }

    /**
     * Returns the behavior for behaviorIndex, creating and caching it on first request. Index 0
     * falls into the default branch and gives the idle behavior; values outside 0 to 4 throw
     * ArrayIndexOutOfBoundsException at the array read, before the switch is reached.
     */
    private TouchBehavior getBehavior() {
        TouchBehavior behavior = behaviors[behaviorIndex];
        if (behavior == null) {
            switch (behaviorIndex) {
                default:
                    behavior = new IdleBehavior();
                    break;

                case 1:
                    behavior = new FreeDragBehavior();
                    break;

                case 2:
                    behavior = new HorizontalDragBehavior();
                    break;

                case 3:
                    behavior = new ClickBehavior();
                    break;

                case 4:
                    behavior = new DragBehavior();
                    break;

            }
            behaviors[behaviorIndex] = behavior;
        }
        return behavior;
    }

    /**
     * Callbacks are kept in insertion order and the same one may be added twice, in which case it
     * is notified twice.
     */
    public DraggableLayout addCallback(DragCallback callback) {
        callbacks.add(callback);
        return this;
    }

    protected void fillViewRect(@NonNull RectF rectF) {
        rectF.left = getX();
        rectF.top = getY();
        rectF.right = rectF.left + getWidth();
        rectF.bottom = rectF.top + getHeight();
    }

    /**
     * Compares the view's horizontal center with half the container width, using integer division
     * on the width. Example: container 1080, view at left 700 and 200 wide gives center 800
     * against 540, so it is on the right half. With no parent the width is 0 and any positive
     * center counts as right.
     */
    public boolean isOnRightHalf() {
        RectF rectF = getViewRect();
        float viewCenterX = rectF.left + rectF.width() / 2;
        return viewCenterX > getContainerW() / 2;
    }

    /**
     * Clamps the requested top-left corner against the left and top edges first, then pulls it
     * back so the right and bottom edges fit, using the current width and height. Example: limit
     * 0,0,1080,1920, view 200 wide, x 1000: 1000 plus 200 exceeds 1080, so x becomes 880. If the
     * view is wider than the limit, the right-edge step wins and x can end below limitRect.left.
     */
    protected void moveClamped(int x, int y) {
        if (limitRect != null) {
            x = Math.max(limitRect.left, x);
            y = Math.max(limitRect.top, y);
            RectF rightBottom = getViewRect();
            if (rightBottom.width() + x > limitRect.right) {
                x = (int) Math.min(limitRect.right - rightBottom.width(), x);
            }

            if (rightBottom.height() + y > limitRect.bottom) {
                y = (int) Math.min(limitRect.bottom - rightBottom.height(), y);
            }
        }

        setPosition(x, y);
    }

    /**
     * Notifies callbacks in registration order; the count is read once before the loop.
     */
    protected void notifyDragCancel() {
        int size = CollectionUtils.size(callbacks);
        for (int i = 0; i < size; i++) {
            callbacks.get(i).onDragCancel();
        }
    }

    public int getBehaviorIndex() {
        return behaviorIndex;
    }

    /**
     * Switches the active behavior and creates it at once, so an index outside 0 to 4 fails here
     * rather than at the next touch. A gesture already in progress continues with the new
     * behavior, whose recorded points come from its own last ACTION_DOWN, or are zero if it was
     * just created.
     */
    public DraggableLayout setBehaviorIndex(int behaviorIndex) {
        this.behaviorIndex = behaviorIndex;
        getBehavior();
        return this;
    }

    /**
     * Width of the parent that x positions are measured in, or 0 when there is no parent. It feeds
     * both the right-half test and the edge-snap target.
     */
    protected int getContainerW() {
        ViewGroup parent = (ViewGroup) getParent();
        return parent != null ? parent.getWidth() : 0;
    }

    public Rect getLimitRectF() {
        return limitRect;
    }

    public DraggableLayout setLimitRect(Rect limitRect) {
        this.limitRect = limitRect;
        return this;
    }

    /**
     * Fills the shared viewRect through fillViewRect, so a subclass that overrides that method
     * changes what every caller here sees.
     */
    @NonNull
    public final RectF getViewRect() {
        fillViewRect(viewRect);
        return viewRect;
    }

    protected void notifyDragStart() {
        int size = CollectionUtils.size(callbacks);
        for (int i = 0; i < size; i++) {
            callbacks.get(i).onDragStart();
        }
    }

    protected void notifyDragEnd() {
        int size = CollectionUtils.size(callbacks);
        for (int i = 0; i < size; i++) {
            callbacks.get(i).onDragEnd();
        }
    }

    /**
     * Positions the view through setX and setY, which set translation relative to its layout
     * position; no clamping is done here.
     */
    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    /**
     * Returns the first EdgeSnapAnimator already in the callback list, or creates and registers
     * one, so repeated calls share one animator.
     */
    public EdgeSnapAnimator getEdgeSnapAnimator() {
        int size = CollectionUtils.size(callbacks);
        for (int i = 0; i < size; i++) {
            if (callbacks.get(i) instanceof EdgeSnapAnimator) {
                return (EdgeSnapAnimator) callbacks.get(i);
            }
        }

        EdgeSnapAnimator animator = new EdgeSnapAnimator();
        addCallback(animator);
        return animator;
    }

    public DraggableLayout setDragListener(DragListener listener) {
        dragListener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchBehavior behavior = getBehavior();
        // The start position and down point are stored in the current behavior before dispatch, so
        // later moves are measured from the same origin. Raw screen coordinates are used because
        // the view itself moves during a drag, which would shift view-local coordinates.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RectF rect = getViewRect();
            behavior.viewStartPoint.set(rect.left, rect.top);
            behavior.rawDownPoint.set(event.getRawX(), event.getRawY());
            // Press and release are reported for every gesture, whatever the behavior then does
            // with the event; ACTION_CANCEL also counts as a release.
            if (dragListener != null) {
                dragListener.onPress();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dragListener != null) {
                dragListener.onRelease();
            }
        }
        return getBehavior().dispatchTouch(event);
    }

    @Override
    public void setOnLongClickListener(@Nullable final OnLongClickListener listener) {
        // Wraps the given listener so the current behavior is asked first. The listener runs only
        // when the behavior returns false, and a null listener still keeps the behavior's
        // handling.
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return getBehavior().onLongPress() || (listener != null && listener.onLongClick(v));
            }
        });
    }

    public interface DragCallback {
        void onDragStart();

        void onDragEnd();

        void onDragCancel();
    }

    public interface DragListener {
        void onPress();

        void onRelease();
    }

    /**
     * 拖拽布局的操作行为
     *
     */
    private abstract class TouchBehavior {
        /**
         * Top-left of the view and raw finger position at the last ACTION_DOWN, written by
         * onTouchEvent. Moves are computed as start position plus the raw finger delta since down,
         * so error does not build up across events.
         */
        protected final PointF viewStartPoint = new PointF();
        protected final PointF rawDownPoint = new PointF();

        /**
         * @return <tt>true</tt> 事件被消费了, 不向父类传递
         */
        boolean dispatchTouch(MotionEvent event) {
            // Falls back to FrameLayout's handling, which performs clicks and schedules long
            // presses.
            return DraggableLayout.super.onTouchEvent(event);
        }

        /**
         * Returning true consumes the long press, so the external listener set through
         * setOnLongClickListener is not called.
         */
        protected boolean onLongPress() {
            return false;
        }
    }

    /**
     * 空闲时的操作行为
     *
     */
    private class IdleBehavior extends TouchBehavior {
    }

    /**
     * Acts as a plain clickable view, except that a gesture ending more than touchSlop from its
     * down point is reported as a drag cancel. Its ACTION_UP is then consumed, so FrameLayout
     * never sees it and no click is performed.
     */
    private class ClickBehavior extends TouchBehavior {
        @Override
        boolean dispatchTouch(MotionEvent event) {
            int action = event.getAction();
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float dragDistance = AlphaUtils.distance(rawX - rawDownPoint.x, rawY - rawDownPoint.y);
                    if (dragDistance > touchSlop) {
                        notifyDragCancel();
                        return true;
                    }
                    break;
            }
            return super.dispatchTouch(event);
        }

        @Override
        protected boolean onLongPress() {
            return false;
        }
    }

    /**
     * 各方向拖动操作行为基类
     *
     */
    private class FreeDragBehavior extends TouchBehavior {
        /**
         * 是否正在拖动
         */
        private boolean dragging = false;

        /**
         * A long press that fires after dragging began is consumed, so it does not reach the
         * external listener; before that it is passed on.
         */
        @Override
        protected boolean onLongPress() {
            return dragging;
        }

        @Override
        boolean dispatchTouch(MotionEvent event) {
            int action = event.getAction();
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Reset for each gesture, since the instance is cached and reused.
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float deltaX = rawX - rawDownPoint.x;
                    float deltaY = rawY - rawDownPoint.y;
                    // The drag starts only once the finger has gone beyond touchSlop from the down
                    // point, and notifyDragStart fires once per gesture. Until then, moves go to
                    // FrameLayout so taps still work.
                    if (!dragging) {
                        float distancePx = AlphaUtils.distance(deltaX, deltaY);
                        if (distancePx > touchSlop) {
                            dragging = true;
                            notifyDragStart();
                        }
                    }

                    if (dragging) {
                        // Absolute target from the recorded start: for example, view start 100,200
                        // with finger delta 30,50 gives 130,250.
                        float x = viewStartPoint.x + deltaX;
                        float y = viewStartPoint.y + deltaY;
                        moveTo(x, y);
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A finished drag consumes the up event so FrameLayout does not treat it as a
                    // click; ACTION_CANCEL ends the drag the same way.
                    if (dragging) {
                        notifyDragEnd();
                        return true;
                    }
                    break;
            }
            return super.dispatchTouch(event);
        }

        /**
         * Hook for subclasses to constrain the target; the fractions are truncated to int before
         * clamping.
         */
        protected void moveTo(float x, float y) {
            moveClamped((int) x, (int) y);
        }
    }

    /**
     * 横坐标固定为拖动开始时的位置，只随纵向位移移动
     *
     */
    private class HorizontalDragBehavior extends FreeDragBehavior {
        @Override
        protected void moveTo(float x, float y) {
            x = viewStartPoint.x;
            super.moveTo(x, y);
        }
    }

    /**
     * 拖动行为，长按时进入拖动
     *
     */
    private class DragBehavior extends TouchBehavior {
        /**
         * Set only by a long press and cleared on each ACTION_DOWN.
         */
        private boolean dragging;

        @Override
        protected boolean onLongPress() {
            // Entering drag mode on a long press consumes it, so an external long-click listener
            // never runs under this behavior.
            dragging = true;
            notifyDragStart();
            return true;
        }

        @Override
        boolean dispatchTouch(MotionEvent event) {
            int action = event.getAction();
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Before the long press, moves go to FrameLayout untouched. Once dragging, the
                    // position is the start plus the full delta since ACTION_DOWN, so movement
                    // made before the long press is applied on the first move after it.
                    if (dragging) {
                        float deltaX = rawX - rawDownPoint.x;
                        float deltaY = rawY - rawDownPoint.y;
                        int x = (int) (deltaX + viewStartPoint.x);
                        int y = (int) (deltaY + viewStartPoint.y);
                        moveClamped(x, y);
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        notifyDragEnd();
                        return true;
                    } else {
                        // Without a long press, a gesture that still moved past touchSlop is
                        // reported as a cancel, and the up is consumed so no click fires.
                        float dragDistance = AlphaUtils.distance(rawX - rawDownPoint.x, rawY - rawDownPoint.y);
                        if (dragDistance > touchSlop) {
                            notifyDragCancel();
                            return true;
                        }
                    }
                    break;
            }
            return super.dispatchTouch(event);
        }
    }

    /**
     * 当手指抬起时，对控件进行贴边操作的工具
     *
     */
    public class EdgeSnapAnimator implements DragCallback, TransformFunction<SnapParams, ValueAnimator> {

        /**
         * Optional replacement for the default animation; when null, this instance's own onCall
         * builds it.
         */
        private TransformFunction<SnapParams, ValueAnimator> animatorFactory;

        /**
         * The snap in progress, kept so that a new drag can cancel it.
         */
        private ValueAnimator runningAnimator;

        /**
         * Left edge that puts the view flush with the container's right edge, or 0 for the left
         * edge.
         */
        private float computeTargetX(boolean right, float viewW) {
            return right ? getContainerW() - viewW : 0;
        }

        @Override
        public void onDragStart() {
            // A new drag stops any snap in progress, so the animation does not fight the finger.
            if (runningAnimator != null) {
                runningAnimator.cancel();
                runningAnimator = null;
            }
        }

        @Override
        public void onDragEnd() {
            // Only behavior indices 1 and 4 snap; every other index leaves the view where it was
            // dropped.
            if (getBehaviorIndex() != 4 && getBehaviorIndex() != 1) {
                return;
            }
            // With limitRect set, the snap goes to its left or right edge; otherwise it goes to
            // the container's. Example: no limit, container 1080, view 200 wide ending at left
            // 700: the center 800 is past 540, so targetX is 880.
            RectF startRect = getViewRect();
            boolean right = isOnRightHalf();
            // 此处的targetX为控件的左边
            float targetX = limitRect != null
                    ? right ? limitRect.right - startRect.width() : limitRect.left
                    : computeTargetX(right, startRect.width());
            // The vertical position is frozen where the drag ended, and each animation frame keeps
            // y at this value.
            final float startY = startRect.top;
            TransformFunction<SnapParams, ValueAnimator> animFactory = animatorFactory != null ? animatorFactory : this;
            // The rect is copied because getViewRect returns the shared instance that later calls
            // overwrite. A null animator means no snap.
            ValueAnimator animator = animFactory.onCall(
                    new SnapParams(new RectF(startRect), right, targetX, startY)
            );
            if (animator != null) {
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The cast expects a float animator, as onCall builds with ofFloat; a
                        // factory returning other value types would fail here. Each frame still
                        // goes through moveClamped.
                        float animatedValue = (float) animation.getAnimatedValue();
                        moveClamped((int) animatedValue, (int) startY);
                    }
                });
                runningAnimator = animator;
                animator.start();
            }
        }

        @Override
        public void onDragCancel() {

        }

        @Override
        public ValueAnimator onCall(SnapParams params) {
            // Animates from the current left edge rather than params.startRect. It returns null
            // when the view is already at the target, so no zero-length animation runs.
            float startL = getViewRect().left;
            float targetX = params.targetX;
            ValueAnimator animator = startL != targetX
                    ? ValueAnimator.ofFloat(startL, targetX)
                    : null;
            return animator;
        }
    }

    /**
     * 参数
     *
     */
    public class SnapParams {
        // 动画开始前view的bounds
        public final RectF startRect;
        /**
         * Left-edge position the snap should end at, in getViewRect coordinates.
         */
        public final float targetX;

        public SnapParams(RectF startRect, boolean useRightHalf, float targetX, float targetY) {
            this.startRect = startRect;
            this.targetX = targetX;
        }
    }


}
