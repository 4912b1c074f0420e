/*
 * Runs the magic-paint panel of the video editor: a horizontal list of paint effects plus three
 * swappable title/content pairs (main, undo, resize), of which the handlers keep one pair visible.
 * Showing the fragment pauses playback, hides the editor controls and may start a first-run guide
 * overlay; hiding it through onHiddenChanged hands control back to the editor and clears paint
 * selection. EventBus events drive the rest: the first enabled effect-change event inflates the
 * undo and resize stubs and wires their buttons, edit markers flag unsaved changes, download
 * events feed the list, and reward unlocks retry downloads. A touch interceptor on the activity's
 * parent layout turns a tap above the panel into "confirm resize" or "cancel undo".
 */
package com.video.master.function.edit.magic;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.appsflyer.AppsFlyerLib;
import com.video.adsdk.util.AdKit;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.av.play.RuptChildClickRelativeLayout;
import com.video.master.av.play.RuptChildConstrainLayout;
import com.video.master.base.adapter.BaseGridLayoutManager;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.common.ui.zoom.ZoomFrameLayout;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.event.EditOperationMarker;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.music.view.MagicPaintSeekView;
import com.video.master.function.edit.view.MagicEffectGuideView1;
import com.video.master.function.edit.view.MagicEffectGuideView2;
import com.video.master.function.materialstore.event.MaterialDownloadEvent;
import com.video.master.preference.ABTestManager;
import com.video.master.subscribe.model.RewardHolder;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.LogUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the resize seekbar's progress listener and as the paint list's selection listener, so
 * both onProgressChanged and onItemSelected below are driven by those views.
 */
public class NewMagicViewFragment extends VideoEditBaseFragment implements NewMagicScaleSeekbar.ScaleProgressListener, MagicPaintListAdapter.SelectionListener {
    /**
     * Set in onCreateView by casting the lifecycle activity, so every method that uses it needs
     * the fragment to be hosted by a VideoEditActivity.
     */
    private VideoEditActivity activity;
    private View rootView;
    /**
     * The undo and resize buttons stay null until initUndoViews or initResizeViews runs after the
     * matching ViewStub is inflated; only confirmButton, deleteButton and scaleButton's siblings
     * from the main panel exist right after onCreateView.
     */
    private ZoomFrameLayout confirmButton, deleteButton, scaleButton, undoYesButton, undoNoButton, resizeConfirmButton;
    /**
     * Titles and contents come in pairs: showMainPanel, the delete handler and the scale handler
     * each set one pair VISIBLE and the other two GONE.
     */
    private ViewGroup panelTitle, undoTitle, resizeTitle, panelContent, undoContent, resizeContent;
    private MagicPaintListAdapter paintListAdapter;
    /**
     * Progress maps to a paint scale as progress / 62.2 + 0.2, so 0 gives 0.2 and 50 gives about
     * 1.004; the scale button maps back with (scale - 0.2) * 62.2, truncated to int.
     */
    private NewMagicScaleSeekbar scaleSeekbar;
    /**
     * Holds the one-shot "first_magic_effect_guide" flag read and cleared in refreshPanelState.
     */
    private ABTestManager preferences;
    /**
     * Its top edge is the line the touch interceptor compares against: ACTION_DOWN events above it
     * confirm resize or cancel undo.
     */
    private RuptChildConstrainLayout topLayout;
    // 首次引导页
    private MagicEffectGuideView1 topGuideView;
    // 底部引导页
    private MagicEffectGuideView2 bottomGuideView;
    /**
     * Read from the "need_select" argument; when false it is flipped to true on the next post to
     * the root view's queue.
     */
    private boolean needSelect;
    /**
     * Set once initPanelViews has run; handleBackPressed only cancels undo mode after this is
     * true.
     */
    private boolean isReady;
    /**
     * Forwarded to MagicEffectManager, the undo mark and the statistics calls so they can tell
     * guide-driven use apart.
     */
    private boolean fromGuide = false;

    /**
     * Cleared each time the fragment is shown and set by markChanged; confirmDiscard shows its
     * dialog only when this and MagicEffectManager.hasNewViews() are both true.
     */
    private boolean hasChanges;
    /**
     * Makes the onResume jump to a material from entrance "12" happen at most once; it is set only
     * when the target bean is found in paintList.
     */
    private boolean hasScrolledToMaterial;
    /**
     * Shared with the adapter; if still empty when initPanelViews runs it is replaced by eight
     * default beans from MagicBeanManager.
     */
    private List<MagicGifBean> paintList = new ArrayList<>();
    private RecyclerView paintRecyclerView;
    private BaseGridLayoutManager layoutManager;
    /**
     * Set by the intercept listener when it consumes an ACTION_DOWN itself; the parent's touch
     * listener then reports that one event as handled and clears the flag.
     */
    private boolean touchHandled;

    /**
     * Set instead of showing the top guide when entrance is "5" or "12"; the first enabled
     * effect-change event consumes it and shows the bottom guide directly.
     */
    private boolean showFirstGuide;

    /**
     * Adds the first-step guide overlay over the parent layout and animates a hand tapping the
     * first paint item. The whole body is posted to the recycler view so its height and children
     * are laid out before they are measured.
     */
    private void showTopGuide() {
        paintRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                topGuideView = new MagicEffectGuideView1(activity);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout divideTop = topGuideView.findViewById(R.id.magic_guide_divide_top);
                View hand = topGuideView.findViewById(R.id.magic_guide_hand);
                // The overlay is attached before positioning; when the recycler has no child the
                // method returns here with the overlay attached but the hand never made visible or
                // animated.
                activity.getParentLayout().addView(topGuideView, params);
                ((ViewGroup.MarginLayoutParams) divideTop.getLayoutParams()).bottomMargin = paintRecyclerView.getHeight();

                final int[] location = new int[2];
                if (paintRecyclerView.getChildAt(0) == null) { //找不到子view就退出流程
                    return;
                }
                final View paintItem = paintRecyclerView.getChildAt(0).findViewById(R.id.rl_magic_paint);
                // Screen coordinates of the first item; the hand's own post below applies them
                // after the overlay has been laid out.
                paintItem.getLocationOnScreen(location);
                //使手指定位到magic_paint_item
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        hand.setX(location[0]);
                        hand.setY(location[1]);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hand.getLayoutParams();
                        // Offsets the hand from the item's top-left corner toward its centre: for
                        // a 100 px tall item at density 2, topMargin is 50 - 16 = 34 px.
                        layoutParams.topMargin = (int) (paintItem.getHeight() / 2f - DensityUtils.dpToPx(WowApplication.getApplication(), 8f));
                        layoutParams.leftMargin = (int) (paintItem.getWidth() / 2f - DensityUtils.dpToPx(WowApplication.getApplication(), 10f));
                        hand.setLayoutParams(layoutParams);
                        hand.setVisibility(View.VISIBLE);
                    }
                });
                //手指点击动画
                final ObjectAnimator pulseDownAnimator = ObjectAnimator.ofPropertyValuesHolder(hand,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.9f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.9f));
                // Each leg waits 455 ms and runs 65 ms, so one press-and-release cycle takes 1040
                // ms. The two end listeners start each other in turn while the hand is attached.
                pulseDownAnimator.setDuration(65);
                pulseDownAnimator.setStartDelay(455);
                final ObjectAnimator pulseUpAnimator = ObjectAnimator.ofPropertyValuesHolder(hand,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f, 1.0f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1.0f));
                pulseUpAnimator.setStartDelay(455);
                pulseUpAnimator.setDuration(65);
                pulseUpAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The window-token check ends the ping-pong loop once the guide is removed
                        // and the hand detached; without it the two animators would keep
                        // restarting each other.
                        if (hand.getWindowToken() != null) {
                            pulseDownAnimator.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                pulseDownAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (hand.getWindowToken() != null) {
                            pulseUpAnimator.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                // Starts the loop with the press leg; the release leg only ever starts from the
                // press leg's end listener.
                pulseDownAnimator.start();
            }
        });
    }

    /**
     * Adds the second-step guide that shows a hand pressing on the video with expanding rings.
     * When the argument is true the guide's icon is made INVISIBLE, which is how the deferred
     * first guide calls it.
     */
    private void showBottomGuide(boolean showTopIcon) {
        bottomGuideView = new MagicEffectGuideView2(activity);
        if (showTopIcon) {
            bottomGuideView.findViewById(R.id.magic_guide_icon).setVisibility(View.INVISIBLE);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout layout = bottomGuideView.findViewById(R.id.magic_guide_divide_bottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        int decorHeight = activity.getWindow().getDecorView().getHeight();
        int playerHeight = getPlayerFragment().getContainerHeight();
        int playerWidth = getPlayerFragment().getContainerWidth();
        int videoWidth = getPlayerFragment().getSurfaceView().getWidth();
        int videoHeight = getPlayerFragment().getSurfaceView().getHeight();
        // The video surface is centred in the player container, so its edges are the container
        // size minus the surface size, halved: a 1080 px wide container and a 720 px surface give
        // left 180 and right 900.
        bottomGuideView.setTouchBounds((int) ((playerWidth - videoWidth) / 2f),
                (int)((playerWidth - videoWidth) / 2f + videoWidth),
                (int) ((playerHeight - videoHeight) / 2f),
                (int) ((playerHeight - videoHeight) / 2f + videoHeight));
        // Sizes the bottom divider to everything below the player: decor height minus player
        // height.
        layoutParams.height = decorHeight - playerHeight;
        layout.setLayoutParams(layoutParams);
        activity.getParentLayout().addView(bottomGuideView, params);
        final View oral = bottomGuideView.findViewById(R.id.magic_guide_oral);
        RelativeLayout.LayoutParams oralLayoutParams = (RelativeLayout.LayoutParams) oral.getLayoutParams();
        // Lifts the ring group so its centre sits at the player's mid-height, using half the
        // largest ring size from the dimension resource.
        oralLayoutParams.bottomMargin = (int) (playerHeight / 2f - getResources().getDimensionPixelOffset(R.dimen.magic_guide_step2_oral_max) / 2f);
        oral.setLayoutParams(oralLayoutParams);
        // Posted so the ring views have their final screen position before the hand is placed over
        // the first ring.
        oral.post(new Runnable() {
            @Override
            public void run() {
                final View oralHand1 = oral.findViewById(R.id.magic_guide_hand_oral1);
                final View oralHand2 = oral.findViewById(R.id.magic_guide_hand_oral2);
                final View oralHand3 = oral.findViewById(R.id.magic_guide_hand_oral3);
                final View oralHand4 = oral.findViewById(R.id.magic_guide_hand_oral4);
                final View hand = bottomGuideView.findViewById(R.id.magic_guide_hand);
                final int[] location = new int[2];
                oralHand1.getLocationOnScreen(location);
                // Places the hand a third of the way across and halfway down the first ring.
                hand.setX(location[0] + oralHand1.getWidth() / 3f);
                hand.setY(location[1] + oralHand1.getHeight() / 2f);
                hand.setVisibility(View.VISIBLE);

                // Rings two to four each grow from 0 to 1.5625 scale while fading from opaque to
                // clear over 1000 ms, staggered by start delays of 500, 1000 and 1500 ms to give a
                // ripple.
                final ObjectAnimator oral2Animator = ObjectAnimator.ofPropertyValuesHolder(oralHand2,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat("Alpha", 1.0f, 0.0f));
                oral2Animator.setStartDelay(500);
                oral2Animator.setDuration(1000);
                final ObjectAnimator oral3Animator = ObjectAnimator.ofPropertyValuesHolder(oralHand3,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat("Alpha", 1.0f, 0.0f));
                final ObjectAnimator oral4Animator = ObjectAnimator.ofPropertyValuesHolder(oralHand4,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat("Alpha", 1.0f, 0.0f));
                oral3Animator.setStartDelay(1000);
                oral3Animator.setDuration(1000);
                oral4Animator.setStartDelay(1500);
                oral4Animator.setDuration(1000);
                // The first ring fades in and grows to 0.75 scale in 500 ms, with no start delay,
                // when the press leg ends.
                final ObjectAnimator oral1Animator = ObjectAnimator.ofPropertyValuesHolder(oralHand1,
                        PropertyValuesHolder.ofFloat("Alpha", 0f, 1.0f),
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 0.75f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 0.75f));
                oral1Animator.setDuration(500);

                // The hand rests at 1.2 scale; the press leg shrinks it to 1.1 and the release leg
                // restores 1.2.
                hand.setScaleX(1.2f);
                hand.setScaleY(1.2f);
                final ObjectAnimator handPulseAnimator = ObjectAnimator.ofPropertyValuesHolder(hand,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f, 1.1f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f, 1.1f));
                final ObjectAnimator handPulseBackAnimator = ObjectAnimator.ofPropertyValuesHolder(hand,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f, 1.2f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f, 1.2f));
                handPulseBackAnimator.setDuration(65);
                // Cycle: press after 500 ms, run 65 ms, lift after 2500 ms, run 65 ms, which
                // totals 3130 ms. Each end listener starts the other while the hand is attached.
                handPulseBackAnimator.setStartDelay(2500);
                handPulseBackAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Hides the first ring when the release leg starts; the ring animator
                        // fades it back in on the next cycle.
                        oralHand1.setAlpha(0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (hand.getWindowToken() != null) {
                            handPulseAnimator.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                handPulseAnimator.setStartDelay(500);
                handPulseAnimator.setDuration(65);
                handPulseAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // A finished press fires the whole ripple and the delayed release
                        // together, so each cycle replays the rings once.
                        oral1Animator.start();
                        handPulseBackAnimator.start();
                        oral2Animator.start();
                        oral3Animator.start();
                        oral4Animator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                handPulseAnimator.start();
            }
        });
    }

    /**
     * Leaves the panel unless a guide overlay is showing or a discard dialog is opened; the
     * argument asks for the unsaved-change check first.
     */
    private void hideFragment(boolean hasChanges) {
        // removeGuideViews returns -1 only when neither guide is attached, so a back press while a
        // guide is up just closes the guide and keeps the panel.
        int index = removeGuideViews();
        if (index != -1) {
            return;
        }
        if (hasChanges) {
            // confirmDiscard returns true when it has opened its dialog; the dialog's confirm path
            // calls this method again with false.
            if (confirmDiscard()) {
                return;
            }
        }
        getFragmentManager().beginTransaction()
                .hide(this)
                .commitAllowingStateLoss();
        getBottomFragment().setMenuVisible(true);
        // The preview is refreshed only when the effect manager reports it is ready.
        if (MagicEffectManager.getInstance().isReady()) {
            getPlayerFragment().refreshPreview(false);
        }
    }

    /**
     * Runs when the fragment becomes hidden; it undoes what refreshPanelState set up: player
     * controls and list selection come back, the effect manager is disabled and its scales
     * cleared, and the editor's top fragment is shown again.
     */
    private void restoreEditor() {
        if (!getPlayerFragment().isControlVisible()) {
            getPlayerFragment().setControlVisible(true);
        }
        paintListAdapter.setSelectable(true);
        MagicEffectManager.getInstance().setEnabled(false);
        MagicEffectManager.getInstance().collectNames(fromGuide);
        MagicEffectManager.getInstance().clearScales();
        getBottomFragment().exitMagicMode();
        getBottomFragment().setMenuVisible(true);
        // scaleButton exists only after the resize stub was inflated, hence the null check before
        // resetting its icon.
        if (scaleButton != null) {
            scaleButton.setNeedZoom(false);
            ((ImageView) scaleButton.getChildAt(0)).setImageResource(R.drawable.magic_paint_scale_before);
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.activity_edit_top_fragment);
        activity.getSupportFragmentManager().beginTransaction()
                .show(fragment)
                .commitAllowingStateLoss();
        // Must follow the manager reset so the list is redrawn with nothing selected.
        resetPaintStates();
    }

    /**
     * Binds the always-present main panel and builds the paint list; runs from onCreateView,
     * before any stub is inflated.
     */
    private void initPanelViews() {
        panelTitle = rootView.findViewById(R.id.frag_magic_panel_title);
        undoTitle = rootView.findViewById(R.id.frag_magic_undo_title);
        resizeTitle = rootView.findViewById(R.id.frag_magic_resize_title);
        panelContent = rootView.findViewById(R.id.frag_magic_panel_content);
        topLayout = rootView.findViewById(R.id.rl_magic_paint_top);

        // Paint type recycler view
        paintRecyclerView = rootView.findViewById(R.id.magic_paint_recyclerview);
        // A one-span horizontal grid gives a single scrolling row of paints.
        layoutManager = new BaseGridLayoutManager(activity, 1, BaseGridLayoutManager.HORIZONTAL, false);
        paintRecyclerView.setLayoutManager(layoutManager);
        paintRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) paintRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        paintRecyclerView.setHasFixedSize(true);
        if (paintList != null && paintList.isEmpty()) {
            paintList = MagicBeanManager.getInstance().createDefaultBeans(8);
        }
        // The adapter receives the activity through a weak reference and the parent layout it may
        // add views to.
        paintListAdapter = new MagicPaintListAdapter(new WeakReference<>(activity), paintList, activity.getParentLayout());
        paintListAdapter.setSelectionListener(this);
        paintRecyclerView.setAdapter(paintListAdapter);

        confirmButton = rootView.findViewById(R.id.magic_paint_comfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction()
                        .hide(NewMagicViewFragment.this)
                        .commitAllowingStateLoss();

                getBottomFragment().setMenuVisible(true);
                // The install-attribution event is logged only when the timeline has an added
                // stroke still pending.
                if (getBottomFragment().getMagicSeekView().hasPendingAdd()) {
                    AppsFlyerLib.getInstance().logEvent(WowApplication.getApplication(), "add and save magic effect", null);
                    LogUtils2.debug("uacdebug", "添加魔术笔");
                }

                if(MagicEffectManager.getInstance().isReady()){
                    getPlayerFragment().refreshPreview(false);
                }
            }
        });
        deleteButton = rootView.findViewById(R.id.magic_paint_delete);
        deleteButton.setNeedZoom(false);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing on the timeline the delete button only resets its icon and the undo
                // panel is never opened.
                if (!getBottomFragment().getMagicSeekView().hasVisibleItems()) {
                    ((ImageView) deleteButton.getChildAt(0)).setImageResource(R.drawable.magic_paint_delete_before);
                    return;
                }
                // Taps during a timeline animation are ignored so undo mode never starts
                // mid-animation.
                if (getBottomFragment().getMagicSeekView().isAnimating()) {
                    return;
                }
                panelTitle.setVisibility(View.GONE);
                undoTitle.setVisibility(View.VISIBLE);
                resizeTitle.setVisibility(View.GONE);
                panelContent.setVisibility(View.GONE);
                resizeContent.setVisibility(View.GONE);
                undoContent.setVisibility(View.VISIBLE);
                getBottomFragment().getMagicSeekView().drawUndoMark(fromGuide); //这里绘制一个画笔
                getPlayerFragment().setPlaybackEnabled(false);
                getBottomFragment().enterUndoMode();
                // Lets the parent's intercept listener catch a tap above the panel, which cancels
                // undo through undoNoButton.
                activity.getParentLayout().setNeedInterceptTouch(true);
            }
        });

        rootView.findViewById(R.id.iv_cancel_magic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDiscard();
            }
        });
    }

    /**
     * Binds the resize panel after its stub is inflated; called only from the first enabled
     * effect-change event.
     */
    private void initResizeViews() {
        resizeContent = rootView.findViewById(R.id.frag_magic_resize_content);
        // An empty click listener makes the panel clickable so taps on its blank area are consumed
        // instead of reaching views underneath.
        resizeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        scaleSeekbar = rootView.findViewById(R.id.magic_paint_resize_seekbar);
        scaleSeekbar.setSeekbarProgressListener(this);
        resizeConfirmButton = rootView.findViewById(R.id.magic_resize_comfirm);
        resizeConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBottomFragment().exitResizeMode();
                showMainPanel();
                // Applies the chosen size with the same mapping as the seekbar, e.g. progress 62
                // gives 62 / 62.2 + 0.2 ≈ 1.197.
                getEditControlHub().getMagicPanel().setScale(scaleSeekbar.getProgress() / 62.2f + 0.2f);
                topLayout.setNeedInterceptTouch(false);
                if(MagicEffectManager.getInstance().getCurrentBean() != null){
                    EditStatistics.reportMagicSizeNum(MagicEffectManager.getInstance().getCurrentBean().getPaintName(),
                            scaleSeekbar.getProgress()/ 62.2f + 0.2f, MagicEffectManager.getInstance().getCurrentBean().getPaintKey());

                }
                // Re-renders the effect views at the player's current position after the size
                // change.
                MagicEffectManager.getInstance().updateViews(0, getPlayerFragment().getCurrentPosition(),false);
            }
        });
        scaleButton = rootView.findViewById(R.id.magic_paint_scale);
        scaleButton.setNeedZoom(false);
        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resize mode opens only when the manager can create a preview view; otherwise the
                // tap does nothing.
                if (MagicEffectManager.getInstance().createView(true) != null) {
                    getBottomFragment().enterResizeMode();
                    getPlayerFragment().pausePlayer();
                    panelTitle.setVisibility(View.GONE);
                    undoTitle.setVisibility(View.GONE);
                    resizeTitle.setVisibility(View.VISIBLE);
                    resizeTitle.setVisibility(View.VISIBLE);
                    panelContent.setVisibility(View.GONE);
                    resizeContent.setVisibility(View.VISIBLE);
                    undoContent.setVisibility(View.GONE);
                    // With no stored scale the preview uses whatever the seekbar currently holds;
                    // otherwise it uses the stored value.
                    if (MagicEffectManager.getInstance().getScale() == null) {
                        getEditControlHub().getMagicPanel().showPreview(scaleSeekbar.getProgress() / 62.2f + 0.2f);
                    } else {
                        float value = MagicEffectManager.getInstance().getScale();
                        getEditControlHub().getMagicPanel().showPreview(value);
                    }
                    MagicEffectManager.getInstance().updateViews(4, 0,true);
                    activity.getParentLayout().setNeedInterceptTouch(true);
                    // Syncing the seekbar comes after the preview; a progress change here fires
                    // onProgressChanged, which writes the mapped scale back to the manager. A
                    // stored 1.2 becomes (1.0 * 62.2) truncated to 62, which maps back to about
                    // 1.197.
                    if (MagicEffectManager.getInstance().getScale() == null) {
                        scaleSeekbar.setProgress(50);
                    } else {
                        float value = MagicEffectManager.getInstance().getScale();
                        scaleSeekbar.setProgress((int) ((value - 0.2f) * 62.2f));
                    }
                }
            }
        });
    }

    /**
     * Binds the undo panel after its stub is inflated; called only from the first enabled
     * effect-change event.
     */
    private void initUndoViews() {
        undoContent = rootView.findViewById(R.id.frag_magic_undo_content);
        undoYesButton = rootView.findViewById(R.id.frag_magic_undo_yes);
        undoNoButton = rootView.findViewById(R.id.frag_magic_undo_no);
        undoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        undoYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits the undo on the timeline, then removes the last effect view, then
                // re-evaluates the delete icon from the remaining active count.
                getBottomFragment().confirmUndo();
                getPlayerFragment().pausePlayer();
                MagicEffectManager.getInstance().showViews();
                MagicEffectManager.getInstance().removeLastView();
                confirmButton.setVisibility(View.VISIBLE);
                if (MagicEffectManager.getInstance().countActive() == 0) {
                    deleteButton.setNeedZoom(false);
                    ((ImageView) deleteButton.getChildAt(0)).setImageResource(R.drawable.magic_paint_delete_before);
                } else {
                    deleteButton.setNeedZoom(true);
                    ((ImageView) deleteButton.getChildAt(0)).setImageResource(R.drawable.magic_paint_delete_after);
                }
                // From now on selecting a paint on the timeline seeks the player there and resets
                // the manager's ready state; it is installed on each confirmed undo.
                getBottomFragment().getMagicSeekView().setOnPaintSelectedListener(new MagicPaintSeekView.OnPaintSelectedListener() {
                    @Override
                    public void onSelected(int position, String code, String path) {
                        getBottomFragment().moveToPosition(position);
                        getPlayerFragment().seekTo(toScreenUnits(position));
                        MagicEffectManager.getInstance().applyProgress(position);
                        MagicEffectManager.getInstance().setReady(false);
                        EditStatistics.reportMagicUndoOk(code, path, fromGuide);
                    }
                });
                showMainPanel();
            }
        });
        undoNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handleBackPressed cancels undo mode when it is active; the main panel is
                // restored either way.
                handleBackPressed();
                showMainPanel();
            }
        });
    }

    /**
     * Detaches both guide overlays when either one is attached. Returns -1 only when neither is;
     * the bitwise AND of the two child indices is -1 only when both are -1, e.g. top at index 3
     * and bottom missing gives 3 & -1 = 3.
     */
    private int removeGuideViews() {
        int index = activity.getParentLayout().indexOfChild(topGuideView) &
                activity.getParentLayout().indexOfChild(bottomGuideView);
        if (index == -1)
            return index;

        activity.getParentLayout().removeView(topGuideView);
        activity.getParentLayout().removeView(bottomGuideView);
        return index;
    }

    /**
     * Clears selection on every paint; beans with key "6004" also reload their paths and recheck
     * their download state.
     */
    private void resetPaintStates() {
        for (MagicGifBean b : paintList) {
            b.setSelected(false);
            if (b.getPaintKey().equals("6004")) {
                b.initPaths();
                b.checkDownload();
            }
        }
        paintListAdapter.notifyDataSetChanged();
    }


    /**
     * Runs each time the panel is shown, first from the post in onViewCreated: pauses playback,
     * hides player controls, locks list selection and enables the effect manager.
     */
    private void refreshPanelState() {
        getPlayerFragment().pausePlayer();
        getPlayerFragment().setControlVisible(false);
        paintListAdapter.setSelectable(false);

        // The flag is cleared before any guide is shown, so the first-run guide appears at most
        // once even if this runs again.
        if (preferences.getBoolean("first_magic_effect_guide", true)) {
            preferences.saveBooleanNow("first_magic_effect_guide", false);
            if (activity != null) {
                // For entrances "5" and "12" the top guide is skipped and the bottom guide is
                // shown at the first effect selection instead.
                if ("5".equals(activity.getEntrance())
                        || "12".equals(activity.getEntrance())) {
                    showFirstGuide = true;
                } else {
                    showTopGuide();
                }
            }
        }
        MagicEffectManager.getInstance().setEnabled(true);

        getBottomFragment().setMenuVisible(false);
        // The delete icon reflects whether any effect view is active at the moment the panel
        // opens.
        if (MagicEffectManager.getInstance().countActive() == 0) {
            deleteButton.setNeedZoom(false);
            ((ImageView) deleteButton.getChildAt(0)).setImageResource(R.drawable.magic_paint_delete_before);
        } else {
            deleteButton.setNeedZoom(true);
            ((ImageView) deleteButton.getChildAt(0)).setImageResource(R.drawable.magic_paint_delete_after);
        }
        // Entrances "1" to "4" are reported as-is, "12", "8", "9", "10" and "11" map to "5" to
        // "9", and any other entrance reports nothing.
        String entrance = activity.getEntrance();
        if ("1".equals(entrance)){
            EditStatistics.reportMagicEnter("1");
        }else if ("2".equals(entrance)){
            EditStatistics.reportMagicEnter("2");
        }else if ("3".equals(entrance)){
            EditStatistics.reportMagicEnter("3");
        }else if ("4".equals(entrance)){
            EditStatistics.reportMagicEnter("4");
        }else if ("12".equals(entrance)){
            EditStatistics.reportMagicEnter("5");
        }else if ("8".equals(entrance)){
            EditStatistics.reportMagicEnter("6");
        }else if ("9".equals(entrance)){
            EditStatistics.reportMagicEnter("7");
        }else if ("10".equals(entrance)){
            EditStatistics.reportMagicEnter("8");
        }else if ("11".equals(entrance)){
            EditStatistics.reportMagicEnter("9");
        }
    }

    /**
     * Scrolls the list so the tapped paint is not left at an edge, using edit_filter_width_height
     * as one item's step.
     */
    @Override
    public void onItemSelected(int position) {

        int visibleChildCount = paintRecyclerView.getChildCount();
        View lastView = paintRecyclerView.getChildAt(visibleChildCount - 1);

        // Taking the last attached child as the last visible item: tapping it scrolls right two
        // steps, tapping the one before scrolls right one step.
        int lastPosition = paintRecyclerView.getChildAdapterPosition(lastView);
        if (position == lastPosition) {
            paintRecyclerView.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * 2, 0);
        } else if (position == lastPosition - 1) {
            paintRecyclerView.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);
        } else {
            // Tapping the first or second visible item scrolls left one step; items in the middle
            // cause no scroll.
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            if (position == firstPosition) {
                paintRecyclerView.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * -1, 0);
            } else if (position == firstPosition + 1) {
                paintRecyclerView.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * -1, 0);
            }
        }
    }

    /**
     * Returns true only when the panel is initialised and the bottom fragment is in undo mode,
     * after cancelling that undo; otherwise the caller must handle back itself.
     */
    public boolean handleBackPressed() {
        if(isReady){
            if(getBottomFragment().isUndoMode()){
                getBottomFragment().cancelUndo();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean dispatchBackPressed() {
        // A back press while the panel is visible goes through hideFragment with the change check,
        // so it may close a guide or open the discard dialog instead.
        if (isVisible()) {
            hideFragment(true);
            return true;
        } else {
            return super.dispatchBackPressed();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each path resets needInterceptTouch, so interception lasts for one gesture only.
        activity.getParentLayout().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //如果该事件点击处在目标区域内，便接收当前事件
                if (!((RuptChildClickRelativeLayout) view).isChildClicked()) {//未点击到当前RuptChildClickRelativeLayout的时候设置为这个false
                    activity.getParentLayout().setNeedInterceptTouch(false);
                    return false;
                }
                // Consumes exactly the event the intercept listener already acted on, so it is not
                // also delivered as a click.
                if (touchHandled) {
                    touchHandled = false;
                    activity.getParentLayout().setNeedInterceptTouch(false);
                    return true;
                }
                activity.getParentLayout().setNeedInterceptTouch(false);
                return false;
            }
        });
        // Only ACTION_DOWN is examined; undo mode is checked first, then an open resize panel.
        activity.getParentLayout().setIsNeedInterceptListener(new RuptChildClickRelativeLayout.NeedInterceptListener() {
            @Override
            public boolean needIntercept(RuptChildClickRelativeLayout layout, MotionEvent event) {

                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                //如果当前处于Undo状态
                if (getBottomFragment().isUndoMode()) {
                    final int[] location = new int[2];
                    topLayout.getLocationInWindow(location);
                    // A press above the panel's top edge cancels undo as if the "no" button were
                    // tapped.
                    if (event.getRawY() < location[1]) {
                        undoNoButton.performClick();
                        touchHandled = true;
                        return true;
                    }
                    return false;
                }
                // Resize handling applies only while the resize panel exists and is showing.
                if (resizeContent == null || resizeContent.getVisibility() != View.VISIBLE) {
                    return false;
                }
                final int[] location = new int[2];
                topLayout.getLocationOnScreen(location);
                // A press above the panel while visible confirms the resize as if its button were
                // tapped.
                if (isVisible() && event.getRawY() < location[1]) {
                    resizeConfirmButton.performClick();
                    touchHandled = true;
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is matched by unregistering in onDestroy, so events keep arriving
        // while the fragment is hidden; handlers check visibility where it matters.
        EventBusHelper.register(this);
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering uses the default transition; leaving slides the panel out at the bottom.
        if (enter) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            return AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_bottom_pop_to_exit);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The activity reference and preferences must be set before initPanelViews, which uses
        // them.
        activity = (VideoEditActivity) (getLifecycleActivity());
        rootView = inflater.inflate(R.layout.edit_magic_layout, container, false);
        preferences = AppCore.getInstance().getPrefs();

        initPanelViews();
        isReady = true;

        Bundle bundle = getArguments();
        if (bundle != null) {
            needSelect = bundle.getBoolean("need_select");
            if(!needSelect){
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        needSelect = true;
                    }
                });
            }
        }
        // Hides the editor's bottom menu and the player's bottom bar while the panel owns the
        // lower area.
        getBottomFragment().setMenuVisible(false);
        getPlayerFragment().setBottomBarVisible(false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterIfRegistered(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            restoreEditor();
        } else {
            hasChanges = false;
            MagicEffectManager.getInstance().markCount();
            refreshPanelState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditOperationMarker event) {
        markChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen with the undo panel open cancels the undo rather than keeping that
        // state across a pause.
        if (undoTitle.getVisibility() == View.VISIBLE) {
            undoNoButton.performClick();
        }
        FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.MAGIC);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each progress step updates both the stored scale and the live preview. The guide
        // statistic reports progress / 62.2 without the 0.2 offset, and only for user drags.
        MagicEffectManager.getInstance().setScale(progress / 62.2f + 0.2f);
        getEditControlHub().getMagicPanel().setPreviewScale(progress / 62.2f + 0.2f);
        if (fromGuide) {
            if (fromUser) {
                EditStatistics.reportGuiMagicSize(String.valueOf(progress / 62.2f));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(MaterialDownloadEvent event) {
        if (event == null)
            return;
        // Progress is forwarded only while the panel is shown and its adapter exists.
        if (!isHidden() && paintListAdapter != null) {
            paintListAdapter.onDownloadProgress(event.getMaterialId(), event.getState(), event.getProgress());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only for entrance "12" and until hasScrolledToMaterial is set; the material id and
        // "is_magic" come from the intent's "extra_bundle".
        if ("12".equals(getEditActivity().getEntrance()) && !hasScrolledToMaterial) {
            long materialId = getEditActivity().getIntent().getBundleExtra("extra_bundle").getLong("material_id");
            boolean isMagic = getEditActivity().getIntent().getBundleExtra("extra_bundle").getBoolean("is_magic", false);
            if (isMagic) {
                MagicGifBean targetBean = MagicBeanManager.getInstance().getBeanById(String.valueOf(materialId));
                if (targetBean == null) {
                    // A bean missing from MagicBeanManager is added by id and looked up again; if
                    // adding fails nothing is selected.
                    if (MagicBeanManager.getInstance().addBeanById(String.valueOf(materialId))) {
                        targetBean = MagicBeanManager.getInstance().getBeanById(String.valueOf(materialId));
                    }
                }
                if (targetBean != null) {
                    targetBean.setSelected(true);
                    targetBean.checkDownload();
                    MagicEffectManager.getInstance().selectBean(targetBean, getEditActivity().getParentLayout());
                    // The list scrolls to the bean only when it is in paintList, and only then is
                    // the jump marked as done, so a later resume tries again.
                    if (paintList.indexOf(targetBean) != -1) {
                        paintRecyclerView.smoothScrollToPosition(paintList.indexOf(targetBean));
                        hasScrolledToMaterial = true;
                    }
                }
            }
        }
        // Usage timing starts on every resume and is ended in onPause.
        FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.MAGIC);
    }

    /**
     * Declared without a thread mode, so EventBus delivers it on the posting thread; only rewards
     * of type "edit_magic_pen" are handled, and their reward object is cast to MagicGifBean.
     */
    @Subscribe
    public void onRewardAdUnlockEvent(RewardHolder rewardHolder) {
        if (!rewardHolder.getReward().getRewardType().equals("edit_magic_pen")) {
            return;
        }
        AdKit.INSTANCE.logDebug("魔术笔页面接收到解锁事件:" + rewardHolder.getReward());
        MagicGifBean bean = (MagicGifBean) rewardHolder.getReward();
        paintListAdapter.retryPendingDownload(bean);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so the panel state is refreshed after the first layout, once views such as the
        // paint list can be measured for the guide.
        view.post(new Runnable() {
            @Override
            public void run() {
                refreshPanelState();
            }
        });
        // Empty listeners make the titles and main content clickable so taps on them are consumed
        // and do not fall through to the player behind.
        panelContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        panelTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        resizeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        undoTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Marks that a change has been made; checked before the discard dialog is shown.
     */
    public void markChanged() {
        // Does nothing before the player fragment is available; otherwise it pauses playback and
        // enables the delete button.
        if (getPlayerFragment() != null) {
            getPlayerFragment().pausePlayer();
            hasChanges = true;
            deleteButton.setNeedZoom(true);
            ((ImageView) deleteButton.getChildAt(0)).setImageResource(R.drawable.magic_paint_delete_after);
        }
    }

    /**
     * Returns to the main panel and re-enables playback; reached only from the undo and resize
     * handlers, which exist once their stubs are inflated.
     */
    public void showMainPanel() {
        getPlayerFragment().setPlaybackEnabled(true);
        panelTitle.setVisibility(View.VISIBLE);
        undoTitle.setVisibility(View.GONE);
        panelContent.setVisibility(View.VISIBLE);
        resizeTitle.setVisibility(View.GONE);
        resizeContent.setVisibility(View.GONE);
        undoContent.setVisibility(View.GONE);
    }

    /**
     * Returns true when the discard dialog was opened; otherwise it hides the panel through
     * hideFragment(false) and returns false.
     */
    public boolean confirmDiscard() {

        if (hasChanges && MagicEffectManager.getInstance().hasNewViews()) {
            Confirm1Dialog dialog = new Confirm1Dialog(getLifecycleActivity(), false);
            dialog.setMessageText(getString(R.string.give_up_magic_change));
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setConfirmText(getString(R.string.yes));
            dialog.setCancelText(getString(R.string.no));
            dialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming drops effect views added since the panel was shown and the
                    // matching timeline items from the current position on, then hides without
                    // asking again.
                    getPlayerFragment().pausePlayer();
                    MagicEffectManager.getInstance().removeNewViews();
                    getBottomFragment().getMagicSeekView().removeItemsFromCurrent();
                    hideFragment(false);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onBack() {

                }
            });
            dialog.show();
            return true;
        } else {
            hideFragment(false);
            return false;
        }
    }

    @Override
    public void refreshState() {
        super.refreshState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MagicEffectManager.EffectChangedEvent event) {
        // Only enabled events are handled; a disabled event changes nothing here.
        if (event.isEnabled()) {
            getPlayerFragment().pausePlayer();

            if (!fromGuide) {
                EditStatistics.reportHpguiSelect(event.getPath(), event.getId(), activity.getEntrance().equals("5"));
            }
            if (fromGuide) {
                EditStatistics.reportGuiMagicSel(event.getPath(), event.getId());
            }

            // The panel preview picks up the manager's stored scale for the newly selected effect.
            getEditControlHub().getMagicPanel().setScale(MagicEffectManager.getInstance().getScale());

            // The lookup finds a ViewStub only until it is inflated, since inflation replaces the
            // stub in the view tree, so the undo and resize views are built on the first enabled
            // event only.
            ViewStub undoStub = (ViewStub) findViewSafe(R.id.view_stub_magic_undo_layout);
            if (undoStub != null) {
                undoStub.inflate();
                initUndoViews();
            }
            ViewStub resizeStub = (ViewStub) findViewSafe(R.id.view_stub_magic_resize_layout);
            if (resizeStub != null) {
                resizeStub.inflate();
                initResizeViews();
            }

            // scaleButton is bound by initResizeViews, so this relies on the resize stub having
            // been inflated on this event or an earlier one.
            scaleButton.setNeedZoom(true);
            ((ImageView) scaleButton.getChildAt(0)).setImageResource(R.drawable.magic_paint_scale_after);
            // The deferred first guide wins over the top guide; otherwise the bottom guide follows
            // only when the top guide is still attached, replacing it.
            if (showFirstGuide) {
                showFirstGuide = false;
                showBottomGuide(true);
            } else {
                if (topGuideView != null && topGuideView.getParent() != null) {
                    ((ViewGroup) topGuideView.getParent()).removeView(topGuideView);
                    showBottomGuide(false);
                }
            }
        }
    }

}
