/*
 * A load footer with three looks. IDLE and TIP clear the icon's rotation and hide or show the
 * release-to-load text, while ANIM spins the icon and shows the loading text. The rotation is
 * built once inflation finishes, and that step then sets IDLE. Before then getState returns null
 * and setState fails on the null views.
 */
package com.cs.bd.infoflow.sdk.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.InfoFlowIdRes;
import com.cs.bd.infoflow.sdk.core.StringRes2;
import com.cs.bd.infoflow.sdk.core.widget.IStateView;

public class PullLoadView extends FrameLayout implements IStateView{

  private State state;
  private ImageView imageView;
  private TextView textView;
  private RotateAnimation rotateAnimation;

  public PullLoadView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PullLoadView(@NonNull Context context,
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
    imageView = findViewById(InfoFlowIdRes.imageView_infoFlow_pull_load);
    textView = findViewById(InfoFlowIdRes.textView_infoFlow_pull_load);
    // Turns the icon one full turn counter-clockwise about its own centre every 1000 ms at a
    // steady rate. A repeat count of -1 is Animation.INFINITE, so the spin continues until it is
    // cleared.
    rotateAnimation = new RotateAnimation(0, -360,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    LinearInterpolator lin = new LinearInterpolator();
    rotateAnimation.setInterpolator(lin);
    rotateAnimation.setDuration(1000);
    rotateAnimation.setRepeatCount(-1);
    rotateAnimation.setFillAfter(true);
    setState(State.IDLE);
  }

  @Override
  public void setState(State newState) {
    state = newState;
    switch (newState) {
      case IDLE:
        // clearAnimation is what stops the endless spin that ANIM starts.
        imageView.clearAnimation();
        textView.setVisibility(INVISIBLE);
        break;
      case TIP:
        imageView.clearAnimation();
        textView.setVisibility(VISIBLE);
        textView.setText(StringRes2.cl_infoflow_release_to_load_more);
        break;
      case ANIM:
        imageView.startAnimation(rotateAnimation);
        textView.setVisibility(VISIBLE);
        textView.setText(StringRes2.cl_infoflow_loading);
        break;
    }
  }
}
