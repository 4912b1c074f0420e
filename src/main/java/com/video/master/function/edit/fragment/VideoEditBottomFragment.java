/*
 * Bottom container of the editor. On view creation it registers on the event bus and attaches the
 * VideoTrackFragment into the panel layout, or reuses one found by tag. Once the activity is
 * created it registers itself as the activity's touch dispatch listener. Event-bus messages pop up
 * one-time music guides placed from the event's coordinates, and the next ACTION_DOWN shrinks and
 * removes one of them. Other events drive the reward/purchase mask, while a pair of flags and a
 * lazily made MagicPaintSeekView hold the magic panel's undo and resize modes.
 */
package com.video.master.function.edit.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cs.bd.utils.DrawUtils;
import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.ad.view.AdRewardHelper;
import com.video.master.ad.view.ThemeRewardMask;
import com.video.master.function.edit.music.view.MagicPaintSeekView;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.bottom.VideoTrackFragment;
import com.video.master.function.edit.music.volume.MusicGuideEvent;
import com.video.master.function.edit.music.volume.MusicTrackEvent;
import com.video.master.function.shot.view.GuidePressAndHold;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.utils.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑器底部主体，轨道容器
 */
public class VideoEditBottomFragment extends BaseFragment implements VideoEditActivity.TouchDispatchListener {
    /**
     * Area the guide views are added to with FrameLayout params; setMenuVisible also toggles it as
     * the edit menu.
     */
    private ViewGroup contentContainer;
    private View rootView;
    /**
     * Set in onCreateView, either a reused instance found by tag or a newly added one;
     * moveToPosition and getTrackFragment expect it to be set.
     */
    private VideoTrackFragment trackFragment;

    /*===================   引导页相关   ======================*/
    private GuidePressAndHold volumeGuide; // 音量按钮引导
    /**
     * Each guide field holds the last guide created; a touch checks that the guide is still a
     * child of contentContainer before removing it.
     */
    private GuidePressAndHold firstMusicGuide; // 音乐更多引导
    /**
     * Created on the first user-triggered reward event and reused after that, so later events
     * refresh or re-show the same mask.
     */
    private ThemeRewardMask rewardAdMask; // 付费/广告解锁引导

    /**
     * Taken in onCreateView, which runs before onActivityCreated, so it is set by the time the
     * dispatch listener is registered.
     */
    private VideoEditActivity editActivity;

    private void registerEventBus() {
        EventBusHelper.register(this);
    }

    private void initTrackFragment() {
        // Uses the activity's manager rather than the child manager, so the tag lookup finds a
        // track fragment restored with the activity after recreation instead of adding a second
        // one.
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        Fragment trackBase = manager.findFragmentByTag("VideoTrackFragment");
        if (trackBase != null) {
            trackFragment = (VideoTrackFragment) trackBase;
            return;
        }
        trackFragment = new VideoTrackFragment();
        // commitNowAllowingStateLoss attaches the fragment synchronously, so trackFragment is
        // usable as soon as onCreateView returns, and it does not throw if state was already
        // saved.
        manager.beginTransaction()
            .add(R.id.fragment_video_edit_panel_layout, trackFragment, "VideoTrackFragment")
            .commitNowAllowingStateLoss();
    }

    private void removeViewWithAnimation(final View view) {
        // indexOfChild returns -1 for a view that is not a child, which covers a guide that was
        // never added or has already been removed.
        final int index = contentContainer.indexOfChild(view);
        if (index == -1) {
            return;
        }
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f));
        animator.setDuration(300);
        // Shrinks both axes from 1 to 0 over 300 ms; the interpolator first moves slightly past
        // full size before collapsing.
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view stays in the container while it animates and is removed only here, when
                // the animation ends.
                VideoEditBottomFragment.this.contentContainer.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        // Only the press that starts a gesture counts; moves and releases are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // At most one guide is removed per press: the music guide goes first, and the volume
            // guide is removed on a later press if both are showing.
            if (firstMusicGuide != null && contentContainer.indexOfChild(firstMusicGuide) != -1) {
                removeViewWithAnimation(firstMusicGuide);
            } else if (volumeGuide != null && contentContainer.indexOfChild(volumeGuide) != -1) {
                removeViewWithAnimation(volumeGuide);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment so that the activity forwards its touch events to
        // dispatchTouchEvent.
        editActivity.setDispatchListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_bottom, container, false);
        contentContainer = rootView.findViewById(R.id.fragment_video_edit_content_layout);
        editActivity = (VideoEditActivity) getActivity();
        // Paired with unregisterIfRegistered in onDestroyView, so events arrive only while the
        // view exists.
        registerEventBus();
        initTrackFragment();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregisterIfRegistered(this);
    }

    /**
     * Delivered on the main thread because it adds and animates views. It shows the
     * tap-again-for-more-music guide near the tapped point and clears its first-show preference
     * flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicTrackEvent event) {
        final int imageWidth = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_more_music_width);
        final int imageHeight = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_more_music_height);
        firstMusicGuide = new GuidePressAndHold(getActivity(), imageWidth, imageHeight, event.getX(), 6);
        int width = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_more_music_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_more_music_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        firstMusicGuide.setText(getResources().getString(R.string.guide_tap_again_for_more_music));
        Typeface tf = Typeface.createFromAsset(WowApplication.getApplication().getAssets(), getResources().getString(R.string.font_current_style_light));
        firstMusicGuide.setTypeface(tf);
        firstMusicGuide.setTextSize(12f);
        // Kept invisible until it is placed and the scale animation starts, so it never appears at
        // its unpositioned spot.
        firstMusicGuide.setVisibility(View.INVISIBLE);
        contentContainer.addView(firstMusicGuide, params);
        // The flag is cleared as soon as the guide is built, not when the user dismisses it.
        AppCore.getInstance().getPrefs().putBoolean("first_more_music_guide", false);
        // Posted so that placement runs after the new view has been attached and laid out.
        firstMusicGuide.post(new Runnable() {
            @Override
            public void run() {
                int x = event.getX();
                int y = event.getY();
                // 引导框水平居中于点击位置，并限制在屏幕范围内
                int translationX = x - width / 2;
                // Centers the guide on x and keeps it on screen. With a 1080 px screen and a 300
                // px guide, x = 1000 gives 850, and since 850 + 300 passes 1080 it is pulled back
                // to 780; x = 100 gives -50, which is clamped to 0.
                if (translationX < 0) {
                    translationX = 0;
                } else if (translationX + width >= DensityUtils.getScreenWidth(WowApplication
                    .getApplication())) {
                    translationX = DensityUtils.getScreenWidth(WowApplication.getApplication()) - width;
                }

                // Adds the top bar's height to the event's y and lifts the guide by 70% of its
                // height; for y = 400, a 150 px top bar and a 200 px guide this gives 400 + 150 -
                // 140 = 410.
                int translationY = (int) (y + WowApplication.getApplication().getResources().getDimension(R.dimen.video_edit_top_layout_height) - height * 0.7f);
                firstMusicGuide.setTranslationX(translationX);
                firstMusicGuide.setTranslationY(translationY);
                Animator animator = ObjectAnimator.ofPropertyValuesHolder(firstMusicGuide,
                    PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));
                animator.setDuration(300);
                // Waits 500 ms, then grows from nothing to full size in 300 ms; the view becomes
                // visible only when the animation starts.
                animator.setStartDelay(500);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        firstMusicGuide.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseStateChanged(SubscribeRequest request) {
        // Notifies a theme change when the state is Free, or when it is Purchased and a reward
        // mask already exists; Purchased with no mask does nothing.
        if (request.getPurchaseState() == PurchaseState.Free || (request.getPurchaseState() == PurchaseState.Purchased && rewardAdMask != null)) {
            AdRewardHelper.notifyThemeChanged(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRewardAdMask(AdRewardHelper.RewardState event) {
        // Events not started by the user only hide an existing mask and never create one.
        if (!event.fromUser) {
            if (rewardAdMask != null) {
                rewardAdMask.hideMask();
            }
            return;
        }
        if (rewardAdMask == null) {
            // The mask is built around the host's player fragment and starts with the event's
            // rewarded flag.
            rewardAdMask = new ThemeRewardMask(this, editActivity.getHost().getPlayerFragment(), event.rewarded);
            rewardAdMask.prepareMask();
        } else {
            // A change in rewarded state refreshes the existing mask; with an unchanged state it
            // is re-prepared only if currently hidden, so a visible mask in the same state is left
            // alone.
            if (rewardAdMask.isRewardable() != event.rewarded) {
                rewardAdMask.refreshMask(event.rewarded);
            } else if (!rewardAdMask.isMaskVisible()) {
                rewardAdMask.prepareMask();
            }
        }
    }

    /**
     * Built lazily by getMagicSeekView and then kept for the fragment's life.
     */
    private MagicPaintSeekView magicSeekView;
    private boolean undoMode;
    private boolean resizeMode;

    /** The edit menu is the content area under the track; a panel over it hides it. */
    public void setMenuVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the content area gives up its space while a panel
        // covers it.
        contentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The magic panel's paint track, made on first use. */
    public MagicPaintSeekView getMagicSeekView() {
        if (magicSeekView == null) {
            // requireContext throws if the fragment is not attached, so the first call must happen
            // while attached.
            magicSeekView = new MagicPaintSeekView(requireContext(), null);
        }
        return magicSeekView;
    }

    public void exitMagicMode() {
        undoMode = false;
        resizeMode = false;
    }

    public void enterUndoMode() {
        undoMode = true;
    }

    public boolean isUndoMode() {
        return undoMode;
    }

    public void cancelUndo() {
        undoMode = false;
        // cancelUndo passes false and confirmUndo passes true to endUndo; both clear undoMode
        // first.
        getMagicSeekView().endUndo(false);
    }

    public void confirmUndo() {
        undoMode = false;
        getMagicSeekView().endUndo(true);
    }

    public void enterResizeMode() {
        resizeMode = true;
    }

    public void exitResizeMode() {
        resizeMode = false;
    }

    /** Scrolls the track to the position, as a seek from the player does. */
    public void moveToPosition(int position) {
        trackFragment.onTrackSeek(position);
    }

    public VideoTrackFragment getTrackFragment() {
        return trackFragment;
    }

    /**
     * Shows the adjust-music-and-volume guide at the right side of the screen and clears its
     * first-show flag; only its y comes from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicGuideEvent event) {
        final int imageWidth = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_more_music_width);
        final int imageHeight = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_more_music_height);
        volumeGuide = new GuidePressAndHold(getActivity(), imageWidth, imageHeight, 7);
        int width = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_more_music_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_more_music_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.LEFT;
        volumeGuide.setText(getResources().getString(R.string.guide_adjust_music_and_volume));
        Typeface tf = Typeface.createFromAsset(WowApplication.getApplication().getAssets(), getResources().getString(R.string.font_current_style_light));
        volumeGuide.setTypeface(tf);
        volumeGuide.setTextSize(12f);
        volumeGuide.setVisibility(View.INVISIBLE);
        contentContainer.addView(volumeGuide, params);
        AppCore.getInstance().getPrefs().putBoolean("first_adjust_music_volume_guide", false);
        volumeGuide.post(new Runnable() {
            @Override
            public void run() {
                // With left gravity, this puts the guide's right edge 7 dp from the screen's right
                // side: a 1080 px screen and a 300 px guide at 3 px per dp give 1080 - 300 - 21 =
                // 759.
                volumeGuide.setTranslationX(DrawUtils.sWidthPixels - width - DrawUtils.dip2px(7));
                // Offsets the event's y by the bottom tab height plus half the guide's height,
                // then lifts it by 10 dp.
                volumeGuide.setTranslationY(event
                    .getY() + WowApplication.getApplication().getResources().getDimension(R.dimen.video_edit_bottom_tab_height) + height / 2 - DrawUtils.dip2px(10));
                Animator animator = ObjectAnimator.ofPropertyValuesHolder(volumeGuide,
                    PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));
                animator.setDuration(300);
                // Same 500 ms delay and 300 ms growth as the music guide.
                animator.setStartDelay(500);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        volumeGuide.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
    }

}
