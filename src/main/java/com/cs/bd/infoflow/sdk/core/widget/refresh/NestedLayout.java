/*
 * A FrameLayout that acts as a nested scrolling parent and forwards each callback to the
 * framework's own implementation, guarding every call. When a super call throws anything, the
 * layout logs it and clears that callback's flag. From then on the call is skipped for the rest of
 * the instance's life, and the method returns its default: false for the boolean callbacks, 0 for
 * the axes and nothing for the void ones. Subclasses that override these methods and call super
 * keep the same fallback.
 */
package com.cs.bd.infoflow.sdk.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent;

import com.cs.bd.infoflow.sdk.core.util.Logger;

public class NestedLayout extends FrameLayout implements NestedScrollingParent {

  /**
   * There is one flag per callback, each starting true. Only a caught throw sets one to false, and
   * nothing sets it back.
   */
  private boolean nestedScrollAcceptedSupported = true;

  private boolean preScrollSupported = true;

  private boolean startNestedScrollSupported = true;

  private boolean nestedScrollSupported = true;

  private boolean stopNestedScrollSupported = true;

  private boolean preFlingSupported = true;

  private boolean flingSupported = true;

  private boolean scrollAxesSupported = true;

  public NestedLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NestedLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
    if (nestedScrollAcceptedSupported) {
      // Catching Throwable rather than Exception also catches linkage errors such as
      // NoSuchMethodError, which a call to a framework method missing on the running platform
      // would raise.
      try {
        super.onNestedScrollAccepted(child, target, axes);
      } catch (Throwable e) {
        Logger.log("NestedLayout", "onNestedScrollAccepted->找不到父方法");
        nestedScrollAcceptedSupported = false;
      }
    }
  }

  @Override
  public void onNestedPreScroll(@NonNull View target, int dx, int dy, int[] consumed) {
    if (preScrollSupported) {
      try {
        super.onNestedPreScroll(target, dx, dy, consumed);
      } catch (Throwable e) {
        Logger.log("NestedLayout", "onNestedPreScroll->找不到父方法");
        preScrollSupported = false;
      }
    }
  }

  @Override
  public boolean onStartNestedScroll(@NonNull View child,
                                     @NonNull View target,
                                     int axes) {
    if (startNestedScrollSupported) {
      try {
        // Once this flag is cleared, the method returns false for every later request, so no
        // nested scroll is accepted through it.
        return super.onStartNestedScroll(child, target, axes);
      } catch (Throwable e) {
        Logger.log("NestedLayout", "onStartNestedScroll->找不到父方法");
        startNestedScrollSupported = false;
      }
    }
    return false;
  }

  @Override
  public void onStopNestedScroll(@NonNull View target) {
    if (stopNestedScrollSupported) {
      try {
        super.onStopNestedScroll(target);
      } catch (Throwable e) {
        Logger.log("NestedLayout", "onStopNestedScroll->找不到父方法");
        stopNestedScrollSupported = false;
      }
    }
  }

  public void onNestedScroll(@NonNull View target,
                             int dxConsumed,
                             int dyConsumed,
                             int dxUnconsumed,
                             int dyUnconsumed) {
    if (nestedScrollSupported) {
      try {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
      } catch (Throwable e) {
        Logger.log("NestedLayout", "onNestedScroll->找不到父方法");
        nestedScrollSupported = false;
      }
    }
  }

  @Override
  public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
    if (preFlingSupported) {
      try {
        // Returning false after a failure tells the child the fling was not consumed, so the child
        // flings on its own.
        return super.onNestedPreFling(target, velocityX, velocityY);
      } catch (Throwable e) {
        Logger.log("NestedLayout", "onNestedPreFling->找不到父方法");
        preFlingSupported = false;
      }
    }
    return false;
  }

  @Override
  public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY,
                               boolean consumed) {
    if (flingSupported) {
      try {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
      } catch (Throwable e) {
        Logger.log("NestedLayout", "onNestedFling->找不到父方法");
        flingSupported = false;
      }
    }
    return false;
  }

  @Override
  public int getNestedScrollAxes() {
    if (scrollAxesSupported) {
      try {
        return super.getNestedScrollAxes();
      } catch (Throwable e) {
        Logger.log("NestedLayout", "getNestedScrollAxes->找不到父方法");
        scrollAxesSupported = false;
      }
    }
    // 0 means no axes are reported once the parent call has failed.
    return 0;
  }
}
