/*
 * A pull-to-refresh and pull-to-load container around a RecyclerView, with a DragRefreshView above
 * the list and a PullLoadView below it. While the list cannot scroll further, its nested
 * pre-scrolls move this layout instead: a negative scrollY reveals the header, a positive one the
 * footer, and scrollTo turns the revealed share into an IDLE or TIP look. Releasing on TIP
 * animates the layout to DRAG_REFRESHING or PULL_LOADING, which calls the RefreshListener; any
 * other release settles back to IDLE. Callers end a refresh or load with resetState, or with
 * loadIdle, which also reports a fake and then a real load.
 */
package com.cs.bd.infoflow.sdk.core.widget.refresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.infoflow.sdk.core.InfoFlowIdRes;
import com.cs.bd.infoflow.sdk.core.widget.AnimatorListener;
import com.cs.bd.infoflow.sdk.core.widget.IStateView;

/**
 * 嵌套 RecyclerView;
 * 1.实现 前滚 后滚
 * 2.实现 下拉刷新
 * 3.实现 上拉加载
 */

public class NestedRecyclerLayout extends NestedLayout {

  public enum State {
    /**
     * 空闲状态
     */
    IDLE,
    /**
     * 正在触摸中
     */
    TOUCHING,
    /**
     * 正在动画过渡
     */
    SETTLING,
    /**
     * 下拉刷新中
     */
    DRAG_REFRESHING,
    /**
     * 上拉加载中
     */
    PULL_LOADING
  }

  private static final int SCROLL_MODE_DRAG = 1;
  private static final int SCROLL_MODE_PULL = 2;

  /**
   * This is 0 until the first intercepted nested pre-scroll, and scrollTo ignores every call while
   * it is 0. After that it keeps the last mode, which also picks the clamp used by settle
   * animations.
   */
  private int scrollMode = 0;

  private State state = State.IDLE;

  // components
  private RecyclerView recyclerView;
  private DragRefreshView dragRefreshView;
  private PullLoadView pullLoadView;
  private OverScroller scroller;
  private ObjectAnimator animator;

  private int dragStart = Integer.MIN_VALUE; // 初始为无效值
  private int pullStart = Integer.MIN_VALUE; // 初始为无效值

  /**
   * For example, with a 200 px header, scrollY -150 gives an offset of 150 and a share of 0.75,
   * which reaches the 0.7 threshold and shows TIP. scrollY -100 gives 0.5 and IDLE.
   */
  private void updateDragState(int dragOffset) {
    if (dragStart == Integer.MIN_VALUE) {
      dragStart = dragOffset;
    }
    final float r = dragOffset / (float) dragRefreshView.getHeight();

    if (r == 0) {
      dragRefreshView.setState(IStateView.State.IDLE);
    } else if (r < 0.7F) {
      dragRefreshView.setState(IStateView.State.IDLE);
    } else if (r >= 0.7F) {
      dragRefreshView.setState(IStateView.State.TIP);
    }
  }

  /**
   * The offset passed in is the part of the footer still hidden, so a small share means a long
   * pull. With a 200 px footer, scrollY 150 leaves 50, a share of 0.25 and TIP; scrollY 100 leaves
   * 100, a share of 0.5 and IDLE.
   */
  private void updatePullState(int pullOffset) {
    if (pullStart == Integer.MIN_VALUE) {
      pullStart = pullOffset;
    }
    final float r = pullOffset / (float) pullLoadView.getHeight();

    if (r >= 1F) {
      pullLoadView.setState(IStateView.State.IDLE);
    } else if (r > 0.3F) {
      pullLoadView.setState(IStateView.State.IDLE);
    } else {
      pullLoadView.setState(IStateView.State.TIP);
    }
  }

  public NestedRecyclerLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NestedRecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    recyclerView = findViewById(InfoFlowIdRes.recyclerView_infoFlow);
    dragRefreshView = findViewById(InfoFlowIdRes.dragRefreshView_infoFlow);
    pullLoadView = findViewById(InfoFlowIdRes.pullLoadView_infoFlow);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    final int height = b - t;

    dragRefreshView.layout(0, -dragRefreshView.getMeasuredHeight(),
        dragRefreshView.getMeasuredWidth(), 0);
    recyclerView.layout(0, 0, r - l, height);
    pullLoadView.layout(0, height,
        pullLoadView.getMeasuredWidth(), height + pullLoadView.getMeasuredHeight());
  }

  /**
   * Records the new state first. Only when a RefreshListener is set do DRAG_REFRESHING and
   * PULL_LOADING reach it: refresh with 3 for manual or 2 otherwise, and loadMore with 4, each
   * switching the matching view to ANIM. IDLE changes nothing beyond the field.
   */
  private void notifyStateChanged(State newState, boolean manual) {
    state = newState;
    if (refreshListener != null) {
      if (newState == State.DRAG_REFRESHING) {
        refreshListener.refresh(manual ? 3 : 2);
        dragRefreshView.setState(IStateView.State.ANIM);
      } else if (newState == State.PULL_LOADING) {
        refreshListener.loadMore(4);
        pullLoadView.setState(IStateView.State.ANIM);
      }
    }
  }

  /**
   * The target of the settle animation in progress. It lets settleTo skip an identical request,
   * and it lets the delayed load finish check that it still belongs to the current settle.
   */
  private State settleTarget;
  /**
   * Holds the last posted delayed finish, so the next settle with load tips can remove it before
   * posting its own.
   */
  private Runnable finishLoad;

  /**
   * A positive offset is required. The real load callback fires 1500ms later, and only then does
   * the state return to IDLE, unless a touch or another settle has taken the state over meanwhile.
   * The next load's tips drop a callback still pending.
   */
  private void finishLoadAfterDelay(final int loadOffset) {
    if (loadOffset <= 0) {
      throw new IllegalStateException();
    }

    postDelayed(finishLoad = new Runnable() {
      @Override
      public void run() {
        loadListener.onLoad(loadOffset, false);
        if (state == State.SETTLING && settleTarget == State.IDLE && !animator.isRunning()) {
          settleTarget = null;
          notifyStateChanged(State.IDLE, false);
        }
        dragRefreshView.setVisibility(View.VISIBLE);
        pullLoadView.setVisibility(View.VISIBLE);
      }
    }, 1500);
  }


  /**
   * Each load with tips calls onLoad twice with the same offset: with fake true when the settle
   * starts, and with fake false 1500 ms after it ends.
   */
  public interface LoadListener {
    void onLoad(int loadOffset, boolean fake);
  }

  protected NestedRecyclerLayout settleTo(final State target,
                                          final int loadOffset,
                                          final boolean manual) {

    // Only IDLE, DRAG_REFRESHING and PULL_LOADING can be targets.
    if (target == State.SETTLING) {
      throw new IllegalArgumentException();
    }

    if (target == State.TOUCHING) {
      throw new IllegalArgumentException();
    }

    // A positive offset is allowed only with IDLE. With no LoadListener, or an offset of 0 or
    // less, a settle to IDLE runs like a plain reset.
    if (target != State.IDLE && loadOffset > 0) {
      throw new IllegalArgumentException();
    }

    // 已经是 目标 直接返回
    if (state == target) {
      return this;
    }
    // 是否需要 上拉加载时 的提示文案
    final boolean showLoadTips = target == State.IDLE && loadOffset > 0 && loadListener != null;

    // 计算 目标式的 getY
    final int targetY;
    switch (target) {
      case IDLE:
        targetY = 0;
        break;
      case DRAG_REFRESHING:
        // For example, a 200 px header gives -200 and a 160 px footer gives 160, the scroll
        // positions at which each is fully shown.
        targetY = -dragRefreshView.getHeight();
        break;
      case PULL_LOADING:
        targetY = pullLoadView.getHeight();
        break;
      default:
        throw new IllegalStateException();

    }

    // 若已经是目标位置 不执行动画
    final int fromY = getScrollY();
    // When the layout is already in place, any running animation is cancelled (its cancel listener
    // clears settleTarget) and the state changes at once, with no LoadListener call.
    if (targetY == fromY) {

      if (animator != null) {
        animator.cancel();
        animator = null;
      }

      scrollTo(0, targetY);
      notifyStateChanged(target, manual);
      return this;
    }

    // 若正在执行同样的过渡动画 直接返回
    if (state == State.SETTLING && settleTarget == target) {
      return this;
    }

    // 取消之前的动画
    if (animator != null) {
      animator.cancel();
      animator = null;
    }

    // SETTLING is set before the animator starts, so a DOWN during the slide does not take the
    // state to TOUCHING.
    state = State.SETTLING;
    settleTarget = target;

    // The animator drives the ScrollY property through the setScrollY override. Each frame
    // therefore passes through scrollTo and is clamped by the current scrollMode.
    animator = ObjectAnimator.ofInt(this, "ScrollY", fromY, targetY);
    animator.addListener(new AnimatorListener() {
      private boolean cancelled;

      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // For a slide back to IDLE, the header and footer are hidden for its whole length; the
        // end, the cancel or the delayed finish shows them again.
        if (target == State.IDLE) {
          dragRefreshView.setVisibility(View.INVISIBLE);
          pullLoadView.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // With load tips the state stays SETTLING until the delayed runnable finishes. A cancel
        // also ends the animation; a cancelled settle reaches no target of its own.
        if (!showLoadTips && !cancelled) {
          settleTarget = null;
          notifyStateChanged(target, manual);
          dragRefreshView.setVisibility(View.VISIBLE);
          pullLoadView.setVisibility(View.VISIBLE);
        } else if (showLoadTips) {
          finishLoadAfterDelay(loadOffset);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        cancelled = true;
        settleTarget = null;
        dragRefreshView.setVisibility(View.VISIBLE);
        pullLoadView.setVisibility(View.VISIBLE);
      }
    });

    if (showLoadTips) {
      // Drops a finish still pending from an earlier load so it cannot complete this settle early,
      // then reports the fake load before the slide begins.
      removeCallbacks(finishLoad);
      loadListener.onLoad(loadOffset, true);
    }
    animator.start();

    return this;
  }

  public NestedRecyclerLayout switchState(State newState, boolean manual) {
    settleTo(newState, 0, manual);
    return this;
  }

  public void resetState() {
    switchState(State.IDLE, false);
  }

  /**
   * The offset reaches the LoadListener only when it is positive and a listener is set; otherwise
   * this acts as resetState.
   */
  public void loadIdle(int loadOffset) {
    settleTo(State.IDLE, loadOffset, false);
  }

  @Override
  public void onNestedPreScroll(@NonNull View target, int dx, int dy, int[] consumed) {
    super.onNestedPreScroll(target, dx, dy, consumed);
    if (state == State.IDLE || state == State.TOUCHING) {
      final int offset = getScrollY();

      // The drag intercept fires when the finger pulls down (dy < 0) while the list is at its top
      // and the header is not past full size, or pushes up while the header is still showing. For
      // example, at scrollY 0 with the list at its top, dy -30 moves the layout to -30 and the
      // list stays put.
      final boolean intercept =
          (dy < 0
              && !ViewCompat.canScrollVertically(target, -1)
              && offset >= -dragRefreshView.getHeight())
              || (dy > 0 && offset < 0);

      // The pull intercept mirrors it for the footer at the list's bottom. When both intercepts
      // hold, drag mode wins.
      final boolean intercept2 =
          (dy > 0
              && !ViewCompat.canScrollVertically(target, 1)
              && offset < pullLoadView.getHeight())
              || (dy < 0 && offset > 0);

      if (intercept || intercept2) {
        scrollMode = intercept ? SCROLL_MODE_DRAG : SCROLL_MODE_PULL;
        // The mode is set before scrollBy because scrollBy goes through the overridden scrollTo,
        // which clamps by mode. The whole dy is marked consumed even when clamping uses only part
        // of it.
        super.scrollBy(0, dy);
        consumed[1] += dy;
      }

      return;
    }
    // settling, refreshing or loading: consume the whole scroll
    consumed[1] += dy;
  }

  @Override
  public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
    if (state == State.IDLE || state == State.TOUCHING) {
      return super.onNestedPreFling(target, velocityX, velocityY);
    }
    return true;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();

    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        // DOWN sets TOUCHING unless a refresh or load runs or a settle is still animating; the
        // count tip that stays after a load's settle does not hold the list.
        if (state == State.IDLE || (state == State.SETTLING && !animator.isRunning())) {
          state = State.TOUCHING;
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        // On release, TIP starts a refresh or load, ANIM is left running, and any other state
        // settles back to IDLE. A touch that did not take the state over changes nothing.
        if (state != State.TOUCHING) {
          break;
        }
        if (scrollMode == SCROLL_MODE_DRAG) {
          final IStateView.State s = dragRefreshView.getState();

          switch (s) {
            case ANIM:
              break;
            case TIP:
              switchState(State.DRAG_REFRESHING, false);
              break;
            default:
              resetState();
              break;
          }


        } else if (scrollMode == SCROLL_MODE_PULL) {
          final IStateView.State s = pullLoadView.getState();

          switch (s) {
            case ANIM:
              break;
            case TIP:
              switchState(State.PULL_LOADING, false);
              break;
            default:
              resetState();
              break;
          }
        }
        break;
      }
    }

    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void scrollTo(int x, int y) {
    // Drag mode keeps scrollY between minus the header height and 0, and pull mode between 0 and
    // the footer height. With a 200 px header, -260 becomes -200. A clamped value equal to the
    // current one returns before any state update.
    if (scrollMode == SCROLL_MODE_DRAG) {
      if (y > 0) {
        y = 0;
      } else if (y < -dragRefreshView.getHeight()) {
        y = -dragRefreshView.getHeight();
      }
      if (y == getScrollY()) {
        return;
      }
      super.scrollTo(x, y);
      updateDragState(-y);
    } else if (scrollMode == SCROLL_MODE_PULL) {
      if (y > pullLoadView.getHeight()) {
        y = pullLoadView.getHeight();
      } else if (y < 0) {
        y = 0;
      }
      if (y == getScrollY()) {
        return;
      }
      super.scrollTo(x, y);
      updatePullState(pullLoadView.getHeight() - y);
    }
  }

  @Override
  public int getNestedScrollAxes() {
    return 0;
  }

  @Override
  public boolean onStartNestedScroll(@NonNull View child,
                                     @NonNull View target,
                                     int nestedScrollAxes) {
    super.onStartNestedScroll(child, target, nestedScrollAxes);
    return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
  }

  @Override
  public void computeScroll() {
    if (scroller == null) {
      scroller = new OverScroller(getContext());
    }
    if (scroller.computeScrollOffset()) {
      scrollTo(0, scroller.getCurrY());
      invalidate();
    }
  }

  @Override
  public void setScrollY(int value) {
    // Redirects the ScrollY property used by the settle animator into the clamping scrollTo.
    scrollTo(0, value);
  }

  // ================================================================================
  // listener
  // ================================================================================

  private RefreshListener refreshListener;
  /**
   * Both listeners start null. Without a RefreshListener states still change but nothing is
   * notified; without a LoadListener no load tips are shown.
   */
  private LoadListener loadListener;

  public NestedRecyclerLayout setRefreshListener(RefreshListener l) {
    this.refreshListener = l;
    return this;
  }

  public NestedRecyclerLayout setLoadListener(LoadListener l) {
    this.loadListener = l;
    return this;
  }

  // ================================================================================

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }
}
