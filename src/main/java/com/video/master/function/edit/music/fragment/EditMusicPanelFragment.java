/*
 * Inflates the music panel layout and chooses this fragment's enter and exit animations: a fade
 * pair while useFadeAnimation is set, otherwise a slide pair.
 */
package com.video.master.function.edit.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.base.fragment.BaseFragment;

public class EditMusicPanelFragment extends BaseFragment {
  /**
   * When true, the next enter uses the fade animation and exits keep fading; an enter clears it.
   */
  private boolean useFadeAnimation; //控制动画的
  private View rootView;

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    Context context = getContext();
    Animation slideInAnim = AnimationUtils.loadAnimation(context, R.anim.base_fragment_enter);
    Animation slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.base_fragment_exit);
    Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.base_fragment_fade_enter);
    Animation fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.base_fragment_fade_exit);
    if (enter) {
      if (useFadeAnimation) {
        // Cleared on enter only, so the fade applies to one entry and later entries slide again.
        useFadeAnimation = false;
        return fadeInAnim;
      } else {
        return slideInAnim;
      }
    } else {
      if (useFadeAnimation) {
        return fadeOutAnim;
      } else {
        return slideOutAnim;
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflated with attachToRoot false because the fragment manager attaches the returned view to
    // the container.
    rootView = inflater.inflate(R.layout.video_edit_music_panel_fragment, container, false);
    return rootView;
  }

}
