/*
 * A vertical pull container that builds its own children (a refresh container above, a load
 * container below and a RecyclerView filling the middle). It hands touch, nested pre-scroll,
 * pre-fling and scrollTo calls to whichever ViewState the state machine holds as current. The
 * ViewState defaults pass each call straight back to the parent behavior through the
 * package-private super* methods, so a state overrides only the calls it means to change. States
 * reach the view through their owner field, which the callback given to the state machine fills
 * in.
 */
package com.cs.bd.infoflow.sdk.core.widget.nest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.infoflow.sdk.core.util.Callback2;
import com.cs.bd.infoflow.sdk.core.util.StateMachine;
import com.cs.bd.infoflow.sdk.core.widget.IStateView;
import com.cs.bd.infoflow.sdk.core.widget.refresh.NestedLayout;
import com.cs.bd.infoflow.sdk.core.widget.refresh.RefreshListener;

public class NestedRecyclerView extends NestedLayout {
  // components
  private final FrameLayout refreshContainer;
  private final FrameLayout loadContainer;
  private final RecyclerView recyclerView;
  private OverScroller scroller;
  // state machine
  private final StateMachine<ViewState> stateMachine;
  /**
   * Both start as IStateView.EMPTY, so the getters below hand out a non-null view until another
   * class in this package assigns a real one.
   */
  IStateView refreshStateView = IStateView.EMPTY;
  IStateView loadStateView = IStateView.EMPTY;

  // listener
  private RefreshListener refreshAble = RefreshListener.NONE;

  private ViewState getCur() {
    return stateMachine.getCurrent();
  }

  public NestedRecyclerView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NestedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // init addView
    {
      refreshContainer = new FrameLayout(context);
      loadContainer = new FrameLayout(context);
      recyclerView = new RecyclerView(context);

      DrawUtils.resetDensity(context);
      // Both containers get a fixed 80 dp height, converted to pixels after resetDensity has been
      // called with this context.
      final int height = DrawUtils.dip2px(80); // 通用的 DragLayout & PullLayout 的高度

      addView(refreshContainer, -1, height);
      addView(loadContainer, -1, height);
      // -1 is MATCH_PARENT, so the list fills the view while each container spans the full width
      // at the fixed height.
      addView(recyclerView, -1, -1);
    }
    // init state machine
    {
      // The callback points each state it receives at this view. ViewState's dispatch methods
      // dereference owner, so a state used before this call would throw a NullPointerException.
      stateMachine = new StateMachine<>(InitialState.class, new Callback2<ViewState>() {
        @Override
        public void onCall(ViewState state) {
          state.attach(NestedRecyclerView.this);
        }
      });
    }
  }

  public FrameLayout getRefreshContainer() {
    return refreshContainer;
  }

  public FrameLayout getLoadContainer() {
    return loadContainer;
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  @NonNull
  RefreshListener getRefreshAble() {
    return refreshAble;
  }

  @NonNull
  IStateView getRefreshStateView() {
    return refreshStateView;
  }

  IStateView getLoadStateView() {
    return loadStateView;
  }

  // types 1 and 2 use the refresh state view, all others the load state view
  IStateView stateViewFor(int type) {
    switch (type) {
      case 1:
      case 2:
        return getRefreshStateView();
    }
    return getLoadStateView();
  }

  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    final int height = b - t;

    // The refresh container sits just above the top edge and the load container just below the
    // bottom, so only the list shows at scrollY 0. A negative scrollY reveals the refresh
    // container and a positive one reveals the load container.
    refreshContainer.layout(0, -refreshContainer.getMeasuredHeight(),
        refreshContainer.getMeasuredWidth(), 0);
    recyclerView.layout(0, 0, r - l, height);
    loadContainer.layout(0, height,
        loadContainer.getMeasuredWidth(), height + loadContainer.getMeasuredHeight());
  }

  /**
   * These super* methods let states reach the parent implementations. Calling the public overrides
   * from a state would route back into the current state and recurse.
   */
  void superOnNestedPreScroll(View target, int dx, int dy, int[] consumed) {
    super.onNestedPreScroll(target, dx, dy, consumed);
  }

  void superScrollTo(int x, int y) {
    super.scrollTo(x, y);
  }

  @Override
  public int getNestedScrollAxes() {
    // Reports no nested scroll axes, whatever onStartNestedScroll accepted.
    return 0;
  }

  boolean superOnNestedPreFling(@NonNull View ev, float velocityX, float velocityY) {
    return super.onNestedPreFling(ev, velocityX, velocityY);
  }


  @Override
  public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
    return getCur().dispatchPreFling(target, velocityX, velocityY);
  }

  @Override
  public void onNestedPreScroll(@NonNull View target, int dx, int dy, int[] consumed) {
    getCur().dispatchPreScroll(target, dx, dy, consumed);
  }

  @Override
  public boolean onStartNestedScroll(View child,
                                     View target,
                                     int nestedScrollAxes) {
    // The parent's result is ignored; only the vertical axis bit decides whether a nested scroll
    // is accepted.
    super.onStartNestedScroll(child, target, nestedScrollAxes);
    return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
  }

  @Override
  public void scrollTo(int x, int y) {
    getCur().dispatchScrollTo(x, y);
  }

  boolean superDispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return getCur().dispatchTouch(ev);
  }

  @Override
  public void computeScroll() {
    if (scroller == null) {
      scroller = new OverScroller(getContext());
    }
    // While the scroller has an offset in progress, the position goes through scrollTo, and so
    // through the current state. invalidate then asks for another frame so that computeScroll runs
    // again.
    if (scroller.computeScrollOffset()) {
      scrollTo(0, scroller.getCurrY());
      invalidate();
    }
  }

  abstract static class ViewState extends StateMachine.BaseState {

    /**
     * Used as the log tag when this state reports a move.
     */
    final String tag;
    /**
     * 处于该状态下的视图
     */
    protected NestedRecyclerView owner;

    public ViewState(String tag) {
      this.tag = tag;
    }

    public boolean dispatchTouch(MotionEvent ev) {
      return owner.superDispatchTouchEvent(ev);
    }

    /**
     * Looks up the state for cls and extra in the owner's state machine and logs the transition.
     * The cast is unchecked, so a mismatch between cls and the returned state only fails where the
     * result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends ViewState> T moveStateTo(Class<T> cls, Object extra) {
      final ViewState t = owner.stateMachine.get(cls, extra);
      LogUtils.d(tag, "moveStateTo: -->", t.tag);
      return (T) t;
    }

    public boolean dispatchPreFling(View target, float velocityX, float velocityY) {
      return owner.superOnNestedPreFling(target, velocityX, velocityY);
    }

    void dispatchPreScroll(View target, int dx, int dy, int[] consumed) {
      owner.superOnNestedPreScroll(target, dx, dy, consumed);
    }

    public void dispatchScrollTo(int x, int y) {
      owner.superScrollTo(x, y);
    }

    public ViewState attach(NestedRecyclerView owner) {
      this.owner = owner;
      return this;
    }

  }


}
