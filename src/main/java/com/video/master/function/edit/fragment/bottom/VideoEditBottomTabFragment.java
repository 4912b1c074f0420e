/*
 * Builds the editor's horizontal bottom tab bar and turns each tab selection into opening a
 * matching tool screen on the host activity. onCreateView inflates the layout and finds the
 * RecyclerView, and onViewCreated then calls setupTabList before restoreSelectedTab, because
 * restoring a tab needs the adapter that setupTabList creates. A click only asks the adapter to
 * select its position. The real work happens in onTabSelected, which switches on the tab's tag,
 * pauses editing, opens the tool fragment and records a statistics event. The fragment stays
 * subscribed to the event bus from onActivityCreated until onDestroy.
 */
package com.video.master.function.edit.fragment.bottom;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.common.tools.CommonToolsFactory;
import com.video.master.function.edit.common.tools.VideoEditCommonToolsFragment;
import com.video.master.function.edit.events.text.Placeholder;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.keytheme.EditThemeFragment;
import com.video.master.function.edit.music.volume.MusicAddEvent;
import com.video.master.function.edit.music.volume.MusicBtnConfirmEvent;
import com.video.master.function.edit.music.volume.MusicChosenEvent;
import com.video.master.function.edit.music.volume.MusicPanelEvent;
import com.video.master.function.edit.music.fragment.VideoMusicToolFragment;
import com.video.master.function.edit.ratio.VideoRatioFragment;
import com.video.master.function.rate.RateManager;
import com.video.master.function.videolist.selection.ItemPosition;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditBottomTabFragment extends VideoEditBaseFragment {
    private View rootView;
    private RecyclerView tabRecyclerView;
    private VideoEditBottomTabAdapter tabAdapter;
    /**
     * Filled by createTabItems with each tab's tag mapped to its index in the list. A repeated tag
     * would keep only its last index, and a second call overwrites entries in place rather than
     * clearing the map.
     */
    private ArrayMap<String, Integer> tabPositions = new ArrayMap<>();
    private AtomicBoolean mAuthState = new AtomicBoolean(false);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This pairs with the unregister call in onDestroy, so the subscription also covers the
        // time after onDestroyView; the @Subscribe handlers below are delivered on the main
        // thread.
        EventBusHelper.register(this);
    }

    // Create and return the layout
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The global density is adapted before inflating, so the dimensions in the inflated layout
        // are converted with the adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
        rootView = inflater.inflate(R.layout.fragment_video_edit_bottom_tab, container, false);
        tabRecyclerView = rootView.findViewById(R.id.rv_bottom_tab);  // Find RecyclerView
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterIfRegistered(this);
    }

    @Override
    protected boolean dispatchBackPressed() {
        return super.dispatchBackPressed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        String message = "onHiddenChanged: " + hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Called after the view is created
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupTabList must come first: restoreSelectedTab calls selectTab on the adapter that
        // setupTabList creates, using the tabRecyclerView found in onCreateView.
        setupTabList();  // Setup RecyclerView with tabs
        restoreSelectedTab(savedInstanceState);
    }

    // Handle restore selected tab
    private void restoreSelectedTab(@Nullable Bundle savedInstanceState) {
        // The literal is the receiver of equals, so a null entrance simply fails the check. When
        // the activity is recreated the saved state is non-null, so the automatic selection is not
        // repeated.
        final String handId = getEditActivity().getEntrance();
        if ("13".equals(handId)) {
            if (savedInstanceState == null) {
                // Index 0 is the theme tab only because createTabItems adds it first.
                tabAdapter.selectTab(0); // Select theme tab
            }
        }
    }

    // Create and setup tab items for RecyclerView
    private List<VideoEditBottomTab> createTabItems() {
        // The order of these adds fixes each tab's adapter position. restoreSelectedTab's index 0
        // and the tabPositions map both depend on it, so reordering changes which tab position 0
        // selects.
        List<VideoEditBottomTab> tabItems = new ArrayList<>();
        tabItems.add(new VideoEditBottomTab(R.drawable.video_edit_bottom_tab_theme_selector, R.string.edit_tab_style, "tab_theme", false, true));
        tabItems.add(new VideoEditBottomTab(R.drawable.video_edit_bottom_tab_music_unselected, R.string.edit_tab_music, "tab_music", false, false));
        tabItems.add(new VideoEditBottomTab(R.drawable.ic_edit_magic, R.string.edit_magic, "tab_magic", false, false));
        tabItems.add(new VideoEditBottomTab(R.drawable.video_edit_bottom_tab_clip_unselected, R.string.edit_tab_clip, "tab_clip", false, false));
        tabItems.add(new VideoEditBottomTab(R.drawable.ic_edit_effect, R.string.edit_tab_effect, "tab_effect", false, false));
        tabItems.add(new VideoEditBottomTab(R.drawable.ic_edit_filter, R.string.edit_filter, "tab_filter", false, false));
        tabItems.add(new VideoEditBottomTab(R.drawable.edit_panel_text_normal, R.string.edit_text, "tab_text", false, false));
        tabItems.add(new VideoEditBottomTab(R.drawable.video_edit_tool_sticker, R.string.edit_sticker, "tab_stickers", false, false));
        tabItems.add(new VideoEditBottomTab(R.drawable.ic_edit_bottom_ratio, R.string.fit_video_pre_edit, "tab_ratio", false, false));

        // Map tag to position
        for (int i = 0; i < tabItems.size(); i++) {
            VideoEditBottomTab item = tabItems.get(i);
            tabPositions.put(item.getTag(), i);
        }

        return tabItems;
    }

    // Setup RecyclerView for tabs
    private void setupTabList() {
        tabAdapter = new VideoEditBottomTabAdapter(requireContext());
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));

        tabRecyclerView.setAdapter(tabAdapter);  // 设置 Adapter

        // Every item gets a 20 dp gap on its left, and the last item also gets 20 dp on its right
        // so the row ends with the same spacing. With 9 tabs, only position 8 gets both margins.
        tabRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int adapterPosition = parent.getChildAdapterPosition(view);
                // The dp value is converted on each offset pass. requireContext throws if the
                // fragment is not attached to a context when layout runs.
                int margin = DensityUtils.dp2px(requireContext(), 20F);

                if (adapterPosition == tabAdapter.getItemCount() - 1) {  // Last position
                    outRect.set(margin, 0, margin, 0);
                } else {
                    outRect.set(margin, 0, 0, 0);
                }
            }
        });

        tabAdapter.setOnTabActionListener(new VideoEditBottomTabAdapter.OnTabActionListener() {
            @Override
            public void onTabClick(int position) {
                // Handle tab click
                tabAdapter.selectTab(position);
            }

            @Override
            public void onTabSelected(int position) {
                // The cast requires the host activity to be a BaseFragmentActivity. Every case
                // below opens its tool through this activity's openFragment.
                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                // Dispatch is by tag rather than by position, so the cases stay correct if tabs
                // are reordered. A tag without a case falls to default and does nothing.
                switch (tabAdapter.getItem(position).getTag()) {
                    case "tab_theme":
                        // Only this branch closes the edit panel and sets the rated flag, and it
                        // is the only tool branch that does not call removeFragment for the theme
                        // screen.
                        getEditFragmentController().pause();
                        getEditFragmentController().closeEditPanel();
                        RateManager.getInstance().setRated(true);
                        EditStatistics.reportNewEditThemeTab();
                        activity.openFragment(EditThemeFragment.class, null);
                        EventBus.getDefault().post(new ItemPosition(101));
                        break;
                    case "tab_music": // Handle music selection
                        getEditFragmentController().pause();
                        // Each tool branch except theme and ratio removes any open
                        // EditThemeFragment from the host before opening its own fragment.
                        getActivityOrNull().getHost().removeFragment(EditThemeFragment.class);
                        activity.openFragment(VideoMusicToolFragment.class, null);
                        EventBus.getDefault().post(new ItemPosition(4));
                        StatisticsTools.uploadEvent("c000_newedit_music_tab");
                        break;
                    case "tab_clip": // Handle clip selection
                        getEditFragmentController().pause();
                        getActivityOrNull().getHost().removeFragment(EditThemeFragment.class);
                        activity.openFragment(VideoEditClipFragment.class, null);
                        EditStatistics.reportNewEditClipTab();
                        EventBus.getDefault().post(new ItemPosition(103));
                        break;
                    case "tab_effect":
                        getEditFragmentController().pause();
                        getActivityOrNull().getHost().removeFragment(EditThemeFragment.class);
                        // The effect, magic and filter tabs share one fragment class; only the
                        // entrance string given to createArguments differs between them.
                        activity.openFragment(VideoEditCommonToolsFragment.class, CommonToolsFactory.INSTANCE.createArguments("entrance_effect"));
                        EditStatistics.reportNewEditEffectTab();
                        EventBus.getDefault().post(new ItemPosition(102));
                        break;
                    case "tab_text": {
                        getEditFragmentController().pause();
                        // Handle text edit
                        Bundle args = new Bundle();
                        String entrance = "entrance_text";
                        args.putString("key_data_entrance", entrance);
                        getActivityOrNull().getHost().removeFragment(EditThemeFragment.class);
                        activity.openFragment(VideoTextStickerFragment.class, args);
                        StatisticsTools.uploadEvent("c000_newedit_text_tab");
                    }
                    break;
                    case "tab_stickers": {
                        getEditFragmentController().pause();
                        // Handle sticker edit
                        Bundle args = new Bundle();
                        args.putString("key_data_entrance", "entrance_sticker");
                        getActivityOrNull().getHost().removeFragment(EditThemeFragment.class);
                        activity.openFragment(VideoTextStickerFragment.class, args);
                        StatisticsTools.uploadEvent("c000_newedit_sticker_tab");
                    }
                    break;
                    case "tab_ratio":
                        getEditFragmentController().pause();
                        // The ratio tab leaves the theme fragment in place. Instead it freezes and
                        // mutes the player, shows loading, and hides the top bar before the ratio
                        // screen opens (the ratio screen shows it again when it closes; its panel
                        // stands in the bottom fragment's content container).
                        getPlayerFragment().pausePlayer();
                        getPlayerFragment().setPlayerFlagV(true);
                        getPlayerFragment().setPlayerMuted(true);
                        getPlayerFragment().setLoadingVisible(true);
                        // commitAllowingStateLoss lets the hide be committed even after the
                        // activity's state has been saved. The cost is that the hide can be lost
                        // if that state is later restored.
                        activity.getSupportFragmentManager()
                                .beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();
                        activity.openFragment(VideoRatioFragment.class, null);
                        // Compare mode is switched on only after the ratio fragment has been
                        // opened.
                        getPlayerFragment().setCompareMode(true);
                        StatisticsTools.uploadEvent("c000_newedit_ratio_tab");
                        break;
                    case "tab_magic":
                        getEditFragmentController().pause();
                        getActivityOrNull().getHost().removeFragment(EditThemeFragment.class);
                        activity.openFragment(VideoEditCommonToolsFragment.class, CommonToolsFactory.INSTANCE.createArguments("entrance_magic"));
                        StatisticsTools.uploadEvent("c000_newedit_magic_tab");
                        break;
                    case "tab_filter":
                        getEditFragmentController().pause();
                        getActivityOrNull().getHost().removeFragment(EditThemeFragment.class);
                        activity.openFragment(VideoEditCommonToolsFragment.class, CommonToolsFactory.INSTANCE.createArguments("entrance_filter"));
                        // The preference is written as true on every selection of the filter tab,
                        // not only on the first.
                        AppCore.getInstance().getPrefs().putBoolean("key_click_filter_red_dot", true);
                        StatisticsTools.uploadEvent("c000_newedit_fliter_tab");
                        break;
                    default:
                        break;
                }
            }
        });

        // The data is set last, after the layout manager, decoration and listener are in place.
        // Building it also fills tabPositions as a side effect.
        tabAdapter.setData(createTabItems());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BottomSpacer mBottomSpacer) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Placeholder placeholder) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicChosenEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMusicEvent(MusicAddEvent mMusicAddEvent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveMusicEvent(MusicPanelEvent mMusicPanelEvent) {
        mMusicPanelEvent.getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBtnConfirmEvent(MusicBtnConfirmEvent mMusicVolBtnConfirmEvent) {

    }
}
