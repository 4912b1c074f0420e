/*
 * Shows sticker categories as a tab strip above a ViewPager of sticker pages and keeps the two in
 * step in both directions. Each status emission from the sticker data manager copies its
 * categories and page fragments into the tab strip and pager adapter. The selected page's fragment
 * is republished as a sticky FragmentHolder event on each page change. A top popup asking the user
 * to subscribe is shown after a collage photo is placed while PayManager reports a limit. It is
 * hidden after a purchase, after the last collage sticker is deleted, on back press and on
 * destroy.
 */
package com.video.master.function.edit.sticker.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cs.bd.utils.DrawUtils;
import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.collage.CollagePhotoSelector;
import com.video.master.function.edit.events.VideoStickerDataManager;
import com.video.master.function.edit.events.text.FragmentHolder;
import com.video.master.function.edit.events.text.TextBeanHolder;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.fragment.VideoEditCenterManager;
import com.video.master.function.edit.text.adapter.TextChooseFragmentPagerAdapter;
import com.video.master.function.edit.text.bean.TextStickerCategoryBean;
import com.video.master.function.edit.text.view.TabScrollerView;
import com.video.master.function.edit.text.view.TextStickerWidget;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.event.PurchaseEvent;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.utils.ListUtils;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditStickerFragment extends VideoEditBaseFragment implements View.OnClickListener {
    private VideoEditActivity editActivity;
    private VideoStickerDataManager stickerViewModel;
    private ViewPager viewPager;
    private TabScrollerView tabScroller;
    private View confirmView;
    private PopupWindow popupWindow;
    /**
     * Index of the page selected before the current one, kept so its "new" tag can be cleared when
     * the user leaves it.
     */
    private int lastPosition;
    private ClickFilter clickGuard;
    private TextChooseFragmentPagerAdapter pagerAdapter;
    /**
     * Set by a tab click that moves the pager, so the matching onPageSelected skips scrolling the
     * tab strip. It is reset after that one use.
     */
    private boolean ignoreNextPageSelect = false;
    /**
     * Local copy of the manager's categories, cleared and refilled on every status emission.
     */
    private final List<TextStickerCategoryBean> categories = new ArrayList<>();
    /**
     * Anchor for the popup and the view whose queue defers the popup show.
     */
    private View rootView;

    /**
     * Removes each collage widget from the sticker layer and from the controller, which keys
     * stickers by the widget's hashCode as a string. The loop runs over a fresh list, so removing
     * from the layer does not change the list being iterated.
     */
    private void removeCollageStickers() {
        for (TextStickerWidget bean : getCollageStickers()) {
            getEditControlHub().getStickerLayer().removeWidget(bean);
            getEditFragmentController().removeSticker(String.valueOf(bean.hashCode()));
        }
    }

    @NonNull
    private List<TextStickerWidget> getCollageStickers() {
        // With no control hub there are no stickers to report, so callers get an empty list;
        // onStickerDeleteEvent then hides the popup.
        if (getEditControlHub() == null) {
            return Collections.emptyList();
        }
        List<TextStickerWidget> need = new ArrayList<>();
        for (TextStickerWidget widget : getEditControlHub().getStickerLayer().getStickers()) {
            // Widgets without a text bean are skipped, and TextUtils.equals treats a null type as
            // not matching "collage".
            if (widget.getTextBean() != null && TextUtils.equals("collage", widget.getTextBean().getType())) {
                need.add(widget);
            }
        }
        return need;
    }

    /**
     * Only builds the popup and its click handling, once, caching it in popupWindow;
     * setPopupShowing is what displays it.
     */
    private void showLimitPopup() {
        if (getContext() == null) {
            return;
        }
        if (popupWindow == null) {
            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.video_edit_top_limit, null);
            TextView textView = popupView.findViewById(R.id.tv_message);
            String text = getContext().getString(R.string.subscribe_remove_limit);
            // The highlight phrase becomes group 2, with greedy groups on either side. For a
            // message "A B C" with phrase "B", group 2 spans 2 to 3 and only that range turns
            // bold. Since "." does not match line breaks, a multi-line message falls through to
            // plain text.
            Matcher matcher = Pattern.compile("(.*)" + "(" + getContext().getString(R.string.remove_limit_for_free) + ")" + "(.*)")
                    .matcher(text);
            if (matcher.matches()) {
                int highlightBegin = matcher.start(2);
                int highLightEnd = matcher.end(2);
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), highlightBegin, highLightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            } else {
                textView.setText(text);
            }
            // Full width and a fixed 70dp height, converted to pixels for the current density.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, DrawUtils.dip2px(70f));
            popupWindow.setAnimationStyle(R.style.top_window_animation);
            // Tapping anywhere on the popup opens the subscription screen under the collage
            // entrance and uploads a statistics event.
            popupView.setOnClickListener(v -> {
                if (getContext() == null) {
                    return;
                }
                SubscribeActivity.start(getContext(), SubscribeEntrance.VIDEO_COLLAGE);
                StatisticsEvent event = new StatisticsEvent("c000_edit_overlay_sub");
                event.entrance = "1";
                StatisticsTools.upload(event);
            });
        }
    }

    private void initData() {
        this.editActivity = (VideoEditActivity) getLifecycleActivity();
        clickGuard = new ClickFilter();
        pagerAdapter = new TextChooseFragmentPagerAdapter(getChildFragmentManager());
        // Bound to the view lifecycle, so updates stop once the view is destroyed. The emitted
        // status value is ignored; each emission rebuilds from the manager's current categories
        // and fragments.
        stickerViewModel.getStatusLiveData().observe(getViewLifecycleOwner(), status -> {
            categories.clear();
            categories.addAll(stickerViewModel.getCategories());
            List<BaseFragment> fragments = stickerViewModel.getFragments();
            tabScroller.setTabLayout(categories.size(), 6.5F);
            // Categories are only pushed to the tab strip when it reports a difference, but the
            // adapter is refreshed and re-set on the pager on every emission.
            if (tabScroller.hasChanged(categories)) {
                tabScroller.setCategories(categories);
            }
            pagerAdapter.refreshFragments(fragments);
            viewPager.setAdapter(pagerAdapter);
        });
    }

    private void bindListeners() {
        this.confirmView.setOnClickListener(this);
        tabScroller.setOnTabClickerListener(new TabScrollerView.OnTabClickListener() {
            @Override
            public void onTabSelected(int position) {
                // Set only when the page will really change, because ViewPager fires
                // onPageSelected only for a different item. A flag left set would swallow the tab
                // scroll of the next swipe.
                ignoreNextPageSelect = position != viewPager.getCurrentItem();
                viewPager.setCurrentItem(position);
                EditStatistics.reportStickerSortClick(tabScroller.getTagAt(position), tabScroller.getStickerIdAt(position));
            }

            @Override
            public void onExtraTabClick() {
                if (getEditControlHub() == null) {
                    return;
                }
                // The extra tab opens the video list for a result with request code 168, tagged
                // with entrance 14.
                Intent intent = VideoListFragmentActivity.buildDefaultIntent(getActivityOrNull(), getActivityOrNull().getClass().getName());
                intent.putExtra("go_through_entrance", 14);
                startActivityForResult(intent, 168);
                StatisticsEvent event = new StatisticsEvent("c000_edit_overlayr_ent");
                // The state is "1" for subscribers and "2" otherwise.
                event.state = PayManager.isSubscribed() ? "1" : "2";
                StatisticsTools.upload(event);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe scrolls the tab strip to the new page. A tab click already did that, so
                // that case only clears the flag.
                if (!ignoreNextPageSelect) {
                    tabScroller.scrollToTab(position);
                } else {
                    ignoreNextPageSelect = false;
                }
                // Both the page being left and the page entered lose their "new" tag before
                // lastPosition moves on.
                tabScroller.clearNewTag(lastPosition);
                tabScroller.clearNewTag(position);
                lastPosition = position;
                BaseFragment baseFragment = ListUtils.getOrNull(pagerAdapter.getFragments(), position);
                if (baseFragment != null) {
                    // The old sticky holder is removed before posting, so a subscriber registering
                    // later receives only the current page's fragment.
                    EventBus.getDefault().removeStickyEvent(FragmentHolder.class);
                    EventBusHelper.getBus().postSticky(new FragmentHolder(baseFragment));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Clears the "new" tag on whichever tab matches the current page.
     */
    public void refreshTabs() {
        tabScroller.clearNewTag(viewPager.getCurrentItem());
    }

    /**
     * Showing builds the popup on first use and is a no-op if it is already visible. Hiding a
     * popup that was never built does nothing.
     */
    public void setPopupShowing(boolean showing) {
        if (showing) {
            if (this.popupWindow == null) {
                showLimitPopup();
            }
            if (this.popupWindow != null && !this.popupWindow.isShowing()) {
                this.popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
            }
        } else {
            if (this.popupWindow == null) {
                return;
            }
            if (this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
        }
    }

    /**
     * When visible, back closes this fragment and consumes the event. If the limit popup is up,
     * the collage stickers are removed and the popup hidden first, so leaving this way discards
     * them.
     */
    @Override
    protected boolean dispatchBackPressed() {
        if (isVisible()) {
            if (popupWindow != null && popupWindow.isShowing()) {
                removeCollageStickers();
                setPopupShowing(false);
            }
            getFragmentManager().popBackStack();
            return true;
        } else {
            return super.dispatchBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated fast clicks and clicks arriving after the activity is destroyed are ignored.
        if (clickGuard.isFastClick(v)) {
            return;
        }
        if (this.editActivity == null || this.editActivity.isDestroyed()) {
            return;
        }
        if (v.equals(confirmView)) {
            // While the limit popup shows, confirm opens the subscription screen instead of
            // closing the fragment.
            if (popupWindow != null && popupWindow.isShowing()) {
                SubscribeActivity.start(getContext(), SubscribeEntrance.VIDEO_COLLAGE);
                return;
            }
            getFragmentManager().popBackStack();
            EditStatistics.reportStickerAddOk();
            // The edit report is sent only when at least one sticker is on the layer.
            if (getEditControlHub().getStickerLayer().getStickerCount() != 0) {
                EditStatistics.reportStickerEdit("2");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        stickerViewModel = getGlobalViewModel().getStickerDataManager();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // On entry, every sticker leaves edit mode and playback pauses, using the default
        // animation. On exit, a slide-to-bottom animation is used.
        if (enter) {
            getEditControlHub().getStickerLayer().setAllEditEnd(true);
            getPlayerFragment().pausePlayer();
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            return AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_bottom_pop_to_exit);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_edit_sticker_fragment, container, false);
        tabScroller = rootView.findViewById(R.id.edit_sticker_tab_scrollerView);
        viewPager = rootView.findViewById(R.id.edit_sticker_viewpager);
        confirmView = rootView.findViewById(R.id.edit_sticker_tab_confirm_view);
        // Must run after the views are found and before bindListeners, since both use tabScroller,
        // viewPager and confirmView.
        initData();
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a still-visible popup so it does not outlive the fragment.
        setPopupShowing(false);
        EventBusHelper.unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks sticker usage as ended; onResume marks it started again.
        FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.STICKER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PurchaseEvent event) {
        // Other purchase states leave the popup as it is.
        if (event.getPurchaseState() == PurchaseState.Purchased) {
            setPopupShowing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.STICKER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerDeleteEvent(TextBeanHolder holder) {
        // Deletions without a bean are ignored. The popup is hidden once no collage stickers
        // remain on the layer.
        if (holder.getBean() == null) {
            return;
        }
        if (getCollageStickers().isEmpty()) {
            setPopupShowing(false);
        }
    }

    /**
     * Priority 1000 lets this handler receive the event ahead of lower-priority main-thread
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1000)
    public void onUserSelectPhotoForCollage(CollagePhotoSelector.PhotoSelectedEvent event) {
        DebugLog.debug("Collage", "收到用户选择图片事件，开始贴图");
        VideoEditCenterManager centerManager = getEditControlHub();
        VideoEditPlayerFragment playerFragment = getPlayerFragment();
        // Acts only with a control hub and a player present and the fragment attached. It then
        // opens the emoji edit fragment with the selected bean under "EXTRA_TEXT_BEAN".
        if (centerManager != null
                && playerFragment != null
                && !isDetached()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_TEXT_BEAN", event.bean);
            openFragment(VideoEmojiEditFragment.class, bundle);
            if (PayManager.shouldShowLimit()) {
                // The popup show is posted to the root view, so it runs on a later main-thread
                // pass rather than during this event dispatch.
                rootView.post(() -> setPopupShowing(true));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
