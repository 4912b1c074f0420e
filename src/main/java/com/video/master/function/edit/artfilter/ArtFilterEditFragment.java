/*
 * Bottom panel of the video editor for picking an art filter. ArtFilterViewModel feeds a category
 * strip and a horizontal filter strip. Tapping a filter checks it and applies it to the player
 * fragment's filter controller, and a seek bar sets the selected filter's intensity. Scrolling the
 * filter strip highlights the category covering the visible items. Paid filters go through a
 * TopLimitPopup lock and, on confirm, through subscription or a reward gate before the panel
 * closes; backing out with a non-none filter asks whether to discard it.
 */
package com.video.master.function.edit.artfilter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.library.gppay.bean.PurchaseState;
import com.video.adsdk.util.AdKit;
import com.video.master.R;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.application.EventBusHelper;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.function.edit.artfilter.recycler.ArtCategoryAdapter;
import com.video.master.function.edit.artfilter.recycler.ArtFiltersAdapter;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.joke.helper.SlowLinearLayoutManger;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.model.RewardHolder;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.ui.TopLimitPopup;
import com.video.master.utils.ContextUtils;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ListUtils;

import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ClickableViewAccessibility")
public class ArtFilterEditFragment extends VideoEditBaseFragment {
    private RecyclerView filterRecycler;
    private RecyclerView categoryRecycler;
    private SeekBar seekBar;
    private TextView seekBarText;
    private ArtFiltersAdapter filterAdapter;
    private ArtCategoryAdapter categoryAdapter;
    private ArtFilterViewModel viewModel;

    /**
     * Stays -1 until the first scroll maps the visible range to a category.
     */
    private int selectedCategoryIndex = -1;

    /**
     * Lock popup for paid filters. It is created in onCreateView before the setup calls because
     * applyFilter and the confirm handler use it.
     */
    private TopLimitPopup editLockView;

    private void setupListeners() {
        // Taps check and apply the filter without the give-up flag, so a paid one triggers the
        // lock popup. The strip is then nudged so the tapped item is not left at an edge.
        filterAdapter.setOnFilterClickListener((position, item) -> {
            if (item.getData() instanceof ArtFilterConfig) {
                markAndApplyFilter((ArtFilterConfig) item.getData(), false);
            }
            scrollToPosition(position);
        });
        // Category taps are ignored; the category highlight follows filter scrolling only.
        categoryAdapter.setOnCategoryClickListener((position, config) -> {
        });
        filterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int lastVisiblePos = ContextUtils.getLastVisiblePosition(recyclerView);
                int firstVisiblePos = ContextUtils.getFirstVisiblePosition(recyclerView);

                // Maps the visible adapter range to a category index; nothing changes while it
                // stays the same.
                int newValue = viewModel.findCategoryIndex(firstVisiblePos, lastVisiblePos);

                if (selectedCategoryIndex == newValue) {
                    return;
                }

                ArtCategoryConfig config = ListUtils.getOrNull(viewModel.getCategoryConfigs(), newValue);
                if (config == null) {
                    return;
                }
                viewModel.selectCategory(config);
                // Both the new and old rows are redrawn so the old highlight clears. The new index
                // is stored before the category strip scrolls to it.
                categoryAdapter.notifyItemChanged(newValue);
                categoryAdapter.notifyItemChanged(selectedCategoryIndex);

                selectedCategoryIndex = newValue;
                categoryRecycler.smoothScrollToPosition(newValue);
            }
        });
        rootView.findViewById(R.id.filter_cancel).setOnClickListener(v -> dispatchBackPressed());
        rootView.findViewById(R.id.filter_confirm).setOnClickListener(v -> {

            // A free or missing selection closes the panel directly; paid selections are gated
            // below.
            ArtFilterConfig config = ArtFilterConfigManager.getInstance().getSelectedConfig();

            if (config == null || !config.isNeedPay()) {
                closeFilterPanel();
                return;
            }

            // While the lock popup is shown, the user goes straight to the subscription screen.
            // Otherwise the reward gate decides: status 1 shows the reward guide, 0 opens
            // subscription, 2 closes the panel, and any other value does nothing.
            if (editLockView.isLimitShowing()) {
                StatisticsTools.uploadEventField("c000_sub_art_cli", "2");
                SubscribeActivity.start(attachedContext, SubscribeEntrance.ART_FILTER);
            } else {
                int rewardStatus = RewardGate.INSTANCE.getRewardStatus(config);
                if (rewardStatus == 1) {
                    RewardGate.INSTANCE.showRewardGuide(getActivityOrNull(),
                            config, SubscribeEntrance.ART_FILTER, 0);
                } else if (rewardStatus == 0) {
                    StatisticsTools.uploadEventField("c000_sub_art_cli", "2");
                    SubscribeActivity.start(attachedContext, SubscribeEntrance.ART_FILTER);
                } else if (rewardStatus == 2) {
                    closeFilterPanel();
                }
            }
        });
    }

    /**
     * Returns whether the back action was handled. When visible, it leaves editing mode, pops this
     * panel, re-shows the top fragment and hides the lock popup. When added but hidden, it falls
     * back to the base back handling; otherwise it reports false.
     */
    private boolean closeFilterPanel() {
        if (isVisible()) {
            getPlayerFragment().setEditingMode(false);
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction()
                    .show(getTopFragment())
                    .commitAllowingStateLoss();

            editLockView.setPopupVisible(false);
        } else if (isAdded()) {
            return super.dispatchBackPressed();
        } else {
            return false;
        }
        return true;
    }

    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarText.setText(getResources().getString(R.string.material_store_download_progress, progress));
                // Progress is normalised by the bar's max: progress 40 of 100 gives intensity 0.4.
                // That value is stored on the selected filter and pushed to the player before the
                // preview refreshes.
                float realProgress = (float) progress / seekBar.getMax();
                ArtFilterConfig config = ArtFilterConfigManager.getInstance().getSelectedConfig();
                // Without a selected filter or a player fragment nothing is applied, though the
                // label has already updated.
                if (config == null) {
                    return;
                }
                VideoEditPlayerFragment playerFragment = getPlayerFragment();
                if (playerFragment == null) {
                    return;
                }
                config.setIntensity(realProgress);
                playerFragment.getFilterController().setIntensity(realProgress);
                playerFragment.refreshPreview(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setupRecyclerViews() {
        categoryAdapter = new ArtCategoryAdapter(getContext());
        filterAdapter = new ArtFiltersAdapter(this);
        categoryRecycler.setAdapter(categoryAdapter);
        filterRecycler.setAdapter(filterAdapter);
        categoryRecycler.setHasFixedSize(true);
        filterRecycler.setHasFixedSize(true);
        ContextUtils.setupRecyclerView(filterRecycler);
        ContextUtils.setupRecyclerView(categoryRecycler);

        // The initial bar state comes from the current selection, or from the first list item (the
        // none entry) when nothing is selected yet.
        List<ArtFilterConfig> config = viewModel.getFilterConfigs2();
        ArtFilterConfig curr = ArtFilterConfigManager.getInstance().getSelectedConfig();
        updateIntensityBar(curr == null ? config.get(0) : curr);
    }

    /**
     * Uses the adapter position of the last attached child as the last visible item. Nothing
     * happens while the strip has no children.
     */
    private void scrollToPosition(int position) {
        int childCount = filterRecycler.getChildCount();
        int lastPosition = -1;

        View view = filterRecycler.getChildAt(childCount - 1);
        if (view == null) {
            return;
        }
        lastPosition = filterRecycler.getChildAdapterPosition(view);

        // Tapping the last visible item scrolls right two item widths, and the second to last
        // scrolls one width. Tapping the first or second visible item scrolls left one width; any
        // other item leaves the strip still.
        if (position == lastPosition) {
            filterRecycler.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * 2, 0);
        } else if (position == lastPosition - 1) {
            filterRecycler.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);
        } else {
            int firstVisibleItemPosition = ((LinearLayoutManager) filterRecycler.getLayoutManager()).findFirstVisibleItemPosition();
            if (position == firstVisibleItemPosition) {
                filterRecycler.smoothScrollBy(-1 * getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);
            } else if (position == firstVisibleItemPosition + 1) {
                filterRecycler.smoothScrollBy(-1 * getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);
            }
        }
    }

    /**
     * giveup suppresses the lock popup for a paid filter; the discard dialog passes true and
     * normal taps pass false.
     */
    private void applyFilter(ArtFilterConfig config, boolean giveup) {
        if (config == null) {
            return;
        }

        VideoEditPlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment != null) {
            playerFragment.getFilterController().applyArtFilter(config);
        }
        updateIntensityBar(config);
        // The applied filter is handed to GlobalRewardInnerAdManager as its pending preset,
        // whether free or paid.
        GlobalRewardInnerAdManager.INSTANCE.setPendingRewardPreset(config);

        // Free filters hide the lock popup; paid ones show it unless giveup is set.
        if (!config.isNeedPay()) {
            editLockView.setPopupVisible(false);
        } else if (!giveup) {
            editLockView.handleArtFilterClick();
        }
    }

    private void markAndApplyFilter(ArtFilterConfig config, boolean giveup) {
        // Sets the item's view status to checked, then applies it.
        config.getViewStatus().setChecked(true);
        applyFilter(config, giveup);
    }

    private void showGiveUpDialog() {
        Confirm1Dialog dialog = new Confirm1Dialog(getActivityOrNull(), false);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setMessageText(R.string.art_filter_give_up);
        dialog.setConfirmText(getString(R.string.yes));
        dialog.setCancelText(getString(R.string.no));
        dialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onBack() {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Discarding switches to the none entry with giveup set, hides the lock and closes
                // the panel. Cancel and back leave the current filter as it is.
                markAndApplyFilter(viewModel.getNoneConfig(), true);
                editLockView.setPopupVisible(false);
                closeFilterPanel();
            }
        });
        dialog.show();
    }

    /**
     * Filters without intensity support hide the whole seek layer, and INVISIBLE keeps its space.
     * Otherwise intensity 0.75 becomes progress 75. setProgress fires onProgressChanged when the
     * value changes, which writes the intensity back and refreshes the preview.
     */
    private void updateIntensityBar(ArtFilterConfig config) {
        if (!config.isSupportAdjustIntensity()) {
            ContextUtils.setVisibility(seekLayer, View.INVISIBLE);
            return;
        }

        ContextUtils.setVisibility(seekLayer, View.VISIBLE);
        seekBar.setProgress((int) (config.getIntensity() * 100));
    }

    @Override
    protected boolean dispatchBackPressed() {
        // Back with a real filter selected asks to discard it and consumes the event; with none or
        // no selection it just closes.
        ArtFilterConfig c = viewModel.getCurrentConfig();
        if (!viewModel.isNoneFilter(c)) {
            showGiveUpDialog();
            return true;
        } else {
            return closeFilterPanel();
        }
    }


    private View seekLayer;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up and layout managers set before the three setup calls, which depend
        // on them. The order matters: setupListeners uses the adapters that setupRecyclerViews
        // creates.
        viewModel = ViewModelProviders.of(this).get(ArtFilterViewModel.class);
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
        //将布局加载此View()
        rootView = inflater.inflate(R.layout.fragment_art_filter_edit, container, false);
        filterRecycler = rootView.findViewById(R.id.edit_filter_rv);
        categoryRecycler = rootView.findViewById(R.id.rv_filter_category);
        seekLayer = rootView.findViewById(R.id.cl_seek_layer);
        seekBar = rootView.findViewById(R.id.edit_filter_seekbar);
        seekBarText = rootView.findViewById(R.id.edit_filter_seekbar_tv);
        filterRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setLayoutManager(new SlowLinearLayoutManger(requireContext(), LinearLayoutManager.HORIZONTAL));
        editLockView = new TopLimitPopup(rootView, getContext(), getActivityOrNull());

        setupSeekBar();
        setupRecyclerViews();
        setupListeners();

        // Registration here pairs with unregistering in onDestroy.
        EventBusHelper.registerIfNeeded(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterIfRegistered(this);
    }

    @Subscribe
    public void onRewardAdUnlockEvent(final RewardHolder rewardHolder) {
        // Only rewards of type edit_art_filter are handled, and they are only logged.
        if (!rewardHolder.getReward().getRewardType().equals("edit_art_filter")) {
            return;
        }
        AdKit.INSTANCE.logDebug("艺术滤镜页面接收到解锁事件:" + rewardHolder.getReward());
    }

    /**
     * Delivered on the main thread; a completed purchase disables the lock popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeSuccess(SubscribeRequest request) {
        if (request.getPurchaseState() == PurchaseState.Purchased) {
            editLockView.disable();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lock popup is shown once the view exists.
        editLockView.showTopLimitPopup();
    }

}
