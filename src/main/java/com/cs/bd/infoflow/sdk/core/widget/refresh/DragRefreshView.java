/*
 * A refresh header with three looks. IDLE stops the frame animation and hides the text, TIP stops
 * it and shows the release-to-update text, and ANIM starts it and shows the refreshing text. The
 * child views are looked up once inflation finishes, and that step then sets IDLE.
 */
package com.cs.bd.infoflow.sdk.core.widget.refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.InfoFlowIdRes;
import com.cs.bd.infoflow.sdk.core.StringRes2;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.widget.IStateView;

public class DragRefreshView extends FrameLayout implements IStateView {

  private State state;
  private ImageView imageView;
  private TextView textView;
  private AnimationDrawable animation;

  public DragRefreshView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DragRefreshView(@NonNull Context context,
                         @Nullable AttributeSet attrs,
                         @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public State getState() {
    return state;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    imageView = findViewById(InfoFlowIdRes.imageView_infoFlow_drag_refresh);
    textView = findViewById(InfoFlowIdRes.textView_infoFlow_drag_refresh);
    // The image's drawable must be an AnimationDrawable or this cast throws. A null drawable
    // leaves animation null, which setState checks before every stop or start.
    animation = (AnimationDrawable) imageView.getDrawable();
    Logger.log("DragRefreshView", "onFinishInflate-> " + animation);
    setState(State.IDLE);
  }


  /**
   * getState returns null until this first runs from onFinishInflate, and a call before then fails
   * on the still-null textView.
   */
  @Override
  public void setState(State newState) {
    state = newState;
    switch (newState) {
      case IDLE:
        if (animation != null) {
          animation.stop();
        }
        // INVISIBLE rather than GONE keeps the text's space, so the header's layout stays the same
        // across states.
        textView.setVisibility(INVISIBLE);
        break;
      case TIP:
        if (animation != null) {
          animation.stop();
        }
        textView.setVisibility(VISIBLE);
        textView.setText(StringRes2.cl_infoflow_release_to_update);
        break;
      case ANIM:
        if (animation != null) {
          animation.start();
        }
        textView.setVisibility(VISIBLE);
        textView.setText(StringRes2.cl_infoflow_refreshing);
        break;
    }
  }

}
