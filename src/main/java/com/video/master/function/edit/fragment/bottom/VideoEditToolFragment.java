/*
 * Deprecated edit toolbar that turns the filter, effect and magic buttons into edit modes by
 * hiding the top fragment and opening the matching edit fragment through the host
 * BaseFragmentActivity. When the activity is created, it loads magic beans in the background and,
 * for some entrance codes, clicks the magic button itself. Clicks are throttled by a 200 ms
 * ClickFilter and need a live activity. Filter and effect switch the player into locked
 * full-screen effect mode, while magic either starts an export or resets the magic selections and
 * opens the magic editor.
 */
package com.video.master.function.edit.fragment.bottom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.artfilter.EffectEditFragment;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.magic.MagicBeanManager;
import com.video.master.function.edit.magic.MagicEditFragment;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.magic.MagicGifBean;
import com.video.master.function.materialstore.manager.MaterialStoreManager;
import com.video.master.function.rate.RateManager;
import com.video.master.ui.IconTextButton;
import com.video.master.utils.ClickFilter;

import java.util.List;

/**
 * 视频编辑工具栏.
 */
@Deprecated
public class VideoEditToolFragment extends VideoEditBaseFragment implements View.OnClickListener {
    private ViewGroup rootView;
    private View backView;
    private IconTextButton effectButton;
    private IconTextButton filterButton;
    private IconTextButton magicButton;
    private IconTextButton deleteButton;
    private BaseFragmentActivity activity;
    private ClickFilter clickThrottle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs before the automatic click because onClick needs activity and clickThrottle.
        init();
        String fromPage = getActivityOrNull().getEntrance();
        // Entrance "12" opens the magic panel only if the extra bundle sets is_magic, while
        // entrance "8" always opens it. performClick goes through onClick and its throttle.
        if ("12".equals(fromPage)) {
            Bundle bundle = getActivityOrNull().getIntent().getBundleExtra("extra_bundle");
            if (bundle.getBoolean("is_magic", false)) {
                magicButton.performClick();
            }
        } else if ("8".equals(fromPage)) {
            magicButton.performClick();
        }else if ("10".equals(fromPage)||"20".equals(fromPage)){

        }else if ("19".equals(fromPage)){

        }
    }

    private void init() {
        activity = (BaseFragmentActivity) getActivity();
        clickThrottle = new ClickFilter(200L);
        loadMagicEffects();
    }

    private void loadMagicEffects() {
            // Refreshes the material store, then loads beans asynchronously; the callback drops
            // the result when the panel controller or activity is gone.
            MaterialStoreManager.getInstance().refresh();
            MagicBeanManager.getInstance().loadMagicBeans(new MagicBeanManager.BeansCallback() {
                @Override
                public void onResult(List<MagicGifBean> beans) {
                    if (getEditPanelController() == null || getActivityOrNull() == null) {
                        return;
                    }
                    getEditPanelController().getMagicEditFragment().submitPaints(beans);
                }
            });
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_video_edit_tool, container, false);
        // The effect layout is attached into the tool root, so the lookups below find buttons from
        // both layouts.
        inflater.inflate(R.layout.layout_video_edit_effect, rootView, true);
        magicButton = rootView.findViewById(R.id.btn_magic);
        effectButton = rootView.findViewById(R.id.btn_effect);
        filterButton = rootView.findViewById(R.id.btn_filter);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        backView = rootView.findViewById(R.id.iv_back);
        setClickListeners();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void setClickListeners() {
        magicButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Fast repeat clicks, as judged by the 200 ms ClickFilter, are ignored.
        if (clickThrottle.isFastClick(v)) {
            return;
        }

        // Throws instead of opening fragments on a missing or destroyed activity.
        if (activity == null || activity.isDestroyed()) {
            throw new IllegalStateException("Activity is destroyed.");
        }

        //切换为滤镜模式.
        if (v.equals(filterButton)) {
            // Filter mode pauses playback and locks a full-screen preview before hiding the top
            // fragment and opening EffectEditFragment with key_entrance 1.
            getPlayerFragment().pausePlayer();
            getPlayerFragment().setEffectMode(true);
            getPlayerFragment().setPreviewLocked(true);
            getPlayerFragment().setFullPreview(true);
            getFragmentManager()
                    .beginTransaction()
                    .hide(getTopFragment())
                    .commitAllowingStateLoss();
            Bundle bundle = new Bundle();
            bundle.putInt("key_entrance", 1);
            activity.openFragment(EffectEditFragment.class, bundle);

            // Collapses the progress panel, reports the filter entry with the entrance, resets the
            // rated flag and stores that the filter button was clicked.
            getProgressFragment().setCollapsed(true);
            EditStatistics.reportFilterEnter(getActivityOrNull().getEntrance());
            RateManager.getInstance().setRated(false);
            AppCore.getInstance().getPrefs().putBoolean("key_click_filter_red_dot", true);

            //切换为魔法特效模式.
        } else if (v.equals(magicButton)) {
            // When magic is unavailable in the player, the button is tagged "magic" and handed to
            // the top fragment's export.
            if (getPlayerFragment().isMagicUnavailable()) {
                magicButton.setTag("magic");
                getTopFragment().startExport(magicButton);
            } else {
                // Selections are reset so the magic editor opens with nothing chosen. Beans reload
                // when defaults are in use, and beans pending sync are pushed once before the flag
                // is cleared.
                MagicBeanManager.getInstance().resetSelection();
                MagicEffectManager.getInstance().clearSelection();
                if (MagicBeanManager.getInstance().isUsingDefault()) {
                    MagicBeanManager.getInstance().loadMagicBeans(new MagicBeanManager.BeansCallback() {
                        @Override
                        public void onResult(List<MagicGifBean> beans) {
                            if (getEditPanelController() != null && getEditPanelController().getMagicEditFragment() != null) {
                                getEditPanelController().getMagicEditFragment().submitPaints(beans);
                            }
                        }
                    });
                }
                if (MagicBeanManager.getInstance().isNeedsSync()) {
                    getEditPanelController().getMagicEditFragment().submitPaints(MagicBeanManager.getInstance().getBeans());
                    MagicBeanManager.getInstance().setNeedsSync(false);
                }
                // The top fragment is found by its container id and hidden before
                // MagicEditFragment opens; for magic the progress panel stays expanded.
                Fragment old = activity.getSupportFragmentManager()
                        .findFragmentById(R.id.activity_edit_top_fragment);
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .hide(old)
                        .commitAllowingStateLoss();

                activity.openFragment(MagicEditFragment.class, null);

                getProgressFragment().setCollapsed(false);
            }
        } else if (v.equals(effectButton)) {
            //切换为特效模式.
            getPlayerFragment().pausePlayer();
            getPlayerFragment().setEffectMode(true);
            getPlayerFragment().setPreviewLocked(true);
            getPlayerFragment().setFullPreview(true);
            getFragmentManager()
                    .beginTransaction()
                    .hide(getTopFragment())
                    .commitAllowingStateLoss();
            Bundle bundle = new Bundle();
            bundle.putInt("key_entrance", 0);
            activity.openFragment(EffectEditFragment.class, bundle);

            getProgressFragment().setCollapsed(true);
            EditStatistics.reportArtEnter(getActivityOrNull().getEntrance());

            AppCore.getInstance().getPrefs().putBoolean("key_click_art_red_dot", true);

        } else if (v.equals(backView)) {

            // Back pops the fragment back stack.
            getFragmentManager().popBackStack();
        }
    }

}
