/*
 * Shows the text items of the current short theme in a vertical list and lets the user select one,
 * retype it in an input dialog, or open the full text edit page. When the view is created it reads
 * the theme id, builds the list, starts a worker thread that renders icons for the text beans, and
 * observes the shared current-item LiveData, which pauses or seeks the player and scrolls the
 * list. The flags textLoaded and showPending, guarded by the fragment's own monitor, tie the
 * worker to an edit click made before loading finished: the click shows a loading view, and the
 * worker replays it on the main thread once done. Font confirm events from EventBus snapshot,
 * restore or apply the current item's style, and every text change ends by re-applying the theme
 * filters to the player.
 */
package com.video.master.function.edit.keytheme.theme.text;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.data2.LocalBeanLoader;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoPlayerFragment;
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.font.ShortThemeTextLayerFragment;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.function.edit.text.view.TextStickerContent;
import com.video.master.function.edit.text.view.VideoTextInputDialog;
import com.video.master.function.joke.helper.SlowLinearLayoutManger;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.statistics.StatisticsTools;
import com.video.master.ui.VideoEditBottomBar;
import com.video.master.wowhttp.DownloadState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the adapter's ItemEditListener, so row taps arrive in onThemeItemSelected.
 */
public class VideoEditThemeTextEntryFragment extends VideoEditBaseFragment implements View.OnClickListener,
        TextThemeListAdapter.ItemEditListener {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextThemeListAdapter adapter;
    private VideoEditBottomBar bottomBar;
    /**
     * Read from the key-theme edit state in onCreateView before initViews, which needs it to fetch
     * the items.
     */
    private int themeId;
    /**
     * Set only by the current-item observer; while it is null, edit clicks, the text page and font
     * events do nothing.
     */
    private TextThemeData currentItem;
    private BaseFragmentActivity hostActivity;
    private List<TextThemeData> themeItems;
    /**
     * Both flags are read and written only inside blocks synchronized on this fragment;
     * showPending records an edit click that arrived before the icons were ready.
     */
    private boolean textLoaded = false;
    private boolean showPending = false;

    private void loadIconsInBackground() {
        textLoaded = false;
        showPending = false;
        // Captured on the calling thread; the worker reads this field rather than asking the
        // fragment for its activity.
        hostActivity = (BaseFragmentActivity) getLifecycleActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Application app = WowApplication.getApplication();
                LocalBeanLoader loader = new LocalBeanLoader(app);
                ArrayList<TextBean> textCache = loader.loadTextBeans();
                for (TextBean textBean : textCache) {
                    //未下载，跳过
                    if (textBean.getDownloadUrl() != null && textBean.getDownloadState() != DownloadState.STATE_SUCCESS) {
                        continue;
                    }
                    // A view is built off the main thread only to draw the bean's bitmap, which is
                    // stored on the bean; skipped beans stay in textCache without an icon.
                    TextStickerContent tempView = new TextStickerContent(app);
                    tempView.setTextBean(textBean);
                    textBean.setIconBitmap(tempView.getBitmap());
                }
                // If the host is gone or the text fragment can't be reached, the cache is dropped
                // and textLoaded stays false.
                if (hostActivity == null || hostActivity.isDestroyed()
                        || getEditPanelController() == null
                        || getEditPanelController().getTextFragment2() == null) {

                } else {
                    getEditPanelController().getTextFragment2().setCacheList(textCache);
                    // Setting textLoaded and reading showPending in one locked block pairs with
                    // the block in onEditTextClicked: either the click sees loaded true and opens
                    // directly, or it set showPending first and is replayed here, so a click
                    // between the two steps is not lost.
                    synchronized (VideoEditThemeTextEntryFragment.this) {
                        textLoaded = true;
                        if (showPending) {
                            ThreadUtils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread with textLoaded now true, so this
                                    // pass opens the edit page, unless currentItem became null
                                    // meanwhile.
                                    onEditTextClicked();
                                }
                            });
                        }
                    }
                }
            }
        }, "---Load sticker and text icon thread---");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    private void initViews() {
        // The same list backs the adapter and the indexOf lookup in scrollToItem.
        themeItems = ShortThemeManager.getInstance().getTextItems(themeId);
        adapter = new TextThemeListAdapter(themeId, getContext(), themeItems);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        this.layoutManager = new SlowLinearLayoutManger(getContext(), LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(adapter);
        this.adapter.setEditListener(this);
        bottomBar = rootView.findViewById(R.id.key_theme_panel_title);
        // Close behaves like back; confirm has no action.
        bottomBar.setOnBottomBarClickListener(new VideoEditBottomBar.OnBottomBarClickListener() {
            @Override
            public void onCloseClick(View v) {
                dispatchBackPressed();
            }

            @Override
            public void onConfirmClick(View v) {

            }
        });
    }

    private void observeCurrentItem() {
        ShortThemeManager.getInstance().getCurrentItem().observe(this,
                new Observer<TextThemeData>() {
                    @Override
                    public void onChanged(@Nullable TextThemeData currentId) {
                        currentItem = currentId;
                        // The refresh comes before the null return, so clearing the selection
                        // still redraws the list.
                        adapter.notifyDataSetChanged();
                        if (currentItem == null) return;
                        if (getPlayerFragment() != null) {
                            if (getPlayerFragment().isPlayerBusy()) {
                                getPlayerFragment().pausePlayer();
                            }
                            // Example: with a range of {2000, 5000}, a position of 6000 seeks back
                            // to 2000, while 3000 stays where it is.
                            int[] intRange = ShortThemeManager.getInstance().getTimeRange(themeId);
                            int currentPos = getPlayerFragment().getCurrentPosition();
                            if (currentPos < intRange[0] || currentPos > intRange[1]) {
                                //越界了，seek到该动画开始的地方
                                getPlayerFragment().seekTo(intRange[0]);
                            }
                        }
                        scrollToItem(currentItem);
                    }
                });
    }

    /**
     * Deferred case: the first call sees loaded false, sets showPending, pauses and shows the
     * loading view; the worker later calls this again and the else branch runs.
     */
    private void onEditTextClicked() {
        if (currentItem == null) return;
        boolean loaded;
        synchronized (this) {
            loaded = textLoaded;
            if (!loaded) {
                showPending = true;
            }
        }
        if (!loaded) {
            getPlayerFragment().pausePlayer();
            LoadingView.getInstance(WowApplication.getApplication()).show(getPlayerFragment().getContainerView(), null);
        } else {
            openTextEditPage();
            // Recorded only when the page really opens, including the replay from the worker.
            StatisticsTools.uploadEventField("c000_edit_theme_edit_text", "2");
        }
    }

    /**
     * 打开文字编辑页
     * */
    public void openTextEditPage(){
        if (currentItem == null) return;
        Bundle bundle = new Bundle();
        // The theme id and the selected item's id tell the opened page which text to edit.
        bundle.putInt("belong_theme_id", themeId);
        bundle.putInt("theme_text_bean_id", currentItem.getId());
        hostActivity.openFragment(VideoEditTextFragment2.class, bundle);
        //隐藏进度
        getProgressFragment().setRootVisible(false);
        getProgressFragment().setControlsVisible(false);
    }

    /**
     * 显示文字输入弹框
     * */
    public void showTextInputDialog(final TextThemeData item){
        // Seeded with the item's text and its line and length limits; confirming writes the text
        // into the item and re-renders the player, while cancelling leaves the item unchanged.
        VideoTextInputDialog videoTextInputDialog = new VideoTextInputDialog(new VideoTextInputDialog.TextInputListener() {
            @Override
            public void onTextConfirmed(final String text, int position) {
                item.setText(text);
                syncPlayerWithTheme();
                adapter.notifyDataSetChanged();
                StatisticsTools.uploadEvent("c000_edit_theme_enter_sure");
            }

            @Override
            public void cancel() {
                StatisticsTools.uploadEvent("c000_edit_theme_enter_cannel");
            }
        }, item.getText(), item.getInputMaxLines(), item.getInputMaxLength());
        videoTextInputDialog.show(getActivityOrNull().getSupportFragmentManager(), "VideoEditThemeDialog");
    }

    /**
     * 将主题特效重新应用到播放器
     * */
    public void syncPlayerWithTheme() {
        VideoPlayerFragment fragment = getPlayerFragment();
        // Without a player there is nothing to render, so the item keeps its new values and the
        // filters are left alone.
        if (fragment == null) return;
        FilterGroup filterGroup = fragment.getEditorParams().getRootGroup();
        // Holding the group's lock keeps other code that locks on it from seeing the group between
        // removal and re-adding.
        synchronized (filterGroup.getLock()) {
            //复位后重新添加特效
            KeyThemeEditState helper = KeyThemeManager.getInstance().getEditState();
            if (getPlayerFragment() != null && fragment.getVideoEditor() != null) {
                // Order matters: the old theme filter is removed, the short theme's texts are drawn
                // again as they stand, then the base filter is set and a render is requested.
                getPlayerFragment().getVideoEditor().removeFilter(helper.getThemeFilter().getOverlayFilter());
                helper.applyBlend(filterGroup, fragment.getVideoEditor());
                getPlayerFragment().getVideoEditor().setFilterGroup(fragment.getEditorParams().getRootGroup());
                getPlayerFragment().getVideoEditor().requestRender();
            }
        }
    }

    /**
     * indexOf compares with equals; an item not in the list leaves the scroll position unchanged.
     */
    public void scrollToItem(TextThemeData item) {
        if (themeItems == null) return;
        int i = themeItems.indexOf(item);
        if (i < 0) return;
        // The index is captured now and the scroll runs 200 ms later.
        recyclerView.postDelayed(() -> {
            recyclerView.smoothScrollToPosition(i);
        }, 200L);

    }

    @Override
    protected boolean dispatchBackPressed() {
        // Only a visible fragment handles back: it sets the player flag false, pops itself, shows
        // the top fragment, hides the text layer and clears the current item, which reaches the
        // observer as null.
        if (isVisible()) {
            getPlayerFragment().setPlayerFlagV(false);
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            ShortThemeTextLayerFragment.hideLayer(getFragmentManager());
            ShortThemeManager.getInstance().getCurrentItem().setValue(null);
            return true;
        }
        return super.dispatchBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so font events arrive for the whole
        // fragment lifetime, even while it is hidden.
        EventBusHelper.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_theme_text_entry, container, false);
        themeId = KeyThemeManager.getInstance().getEditState().getThemeId();
        initViews();
        loadIconsInBackground();
        // Comes after initViews because onChanged uses the adapter and recyclerView.
        observeCurrentItem();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getPlayerFragment() != null) {
            // Sets back to true the player flag that dispatchBackPressed set to false.
            getPlayerFragment().setPlayerFlagV(true);
        }
        EventBusHelper.unregisterIfRegistered(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextFontConfirmEvent(TextFontConfirmEvent event) {
        if(currentItem == null) return;
        TextBean bean = event.getTextBean();
        // Three cases: an edit-start event snapshots color, font, bean and text; an event with a
        // null bean restores that snapshot; any other event applies the new values. The typeface
        // position is only ever set in the third case.
        if (event.isEditStarted()) {
            //记录编辑前的状态
            currentItem.setSavedTextColor(currentItem.getTextColor());
            currentItem.setSavedFontPath(currentItem.getFontPath());
            currentItem.setSavedTextBean(currentItem.getTextBean());
            currentItem.setSavedText(currentItem.getText());
        } else if (bean == null) {
            //取消，恢复编辑前的状态
            currentItem.setFontPath(currentItem.getSavedFontPath());
            currentItem.setTextColor(currentItem.getSavedTextColor());
            currentItem.setTextBean(currentItem.getSavedTextBean());
            currentItem.setText(currentItem.getSavedText());
        } else {
            // A non-null bean confirms the edit: font, its list position, color, bean and text all come
            // from the event.
            currentItem.setFontPath(bean.getFontPath());
            currentItem.setTypefacePosition(event.getTypefacePosition());
            currentItem.setTextColor(event.getTextColor());
            currentItem.setTextBean(bean);
            currentItem.setText(event.getText());
        }
        // All three branches end by redrawing the list and re-applying the theme to the player.
        adapter.notifyDataSetChanged();
        syncPlayerWithTheme();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown on first view creation here and again in onShow each time the fragment is shown.
        ShortThemeTextLayerFragment.showLayer(KeyThemeManager.getInstance().getEditState().getThemeId(), getEditControlHub());
    }

    @Override
    protected void onShow(Bundle extras) {
        super.onShow(extras);
        ShortThemeTextLayerFragment.showLayer(KeyThemeManager.getInstance().getEditState().getThemeId(), getEditControlHub());
    }

    @Override
    public void onThemeItemSelected(TextThemeData item, boolean isEdit) {
        if (isEdit) {
            // The value is set only when it differs, so picking the already current item does not
            // trigger the observer's pause, seek and scroll again.
            if (ShortThemeManager.getInstance().getCurrentItem().getValue() != item) {
                ShortThemeManager.getInstance().getCurrentItem().setValue(item);
            }
            onEditTextClicked();
            OneKeyThemeData theme = KeyThemeManager.getInstance().getCurrentTheme();
            // With no current theme only the report is skipped; the edit click has already run.
            if (theme == null) return;
            EditStatistics.reportThemeIntroTitle(theme.getThemeName(), ShortThemeManager.getInstance().getThemeType(theme.getThemeId()));
        } else {
            // The first tap on a row selects it; tapping the already selected row opens the input
            // dialog.
            if (item != currentItem) {
                ShortThemeManager.getInstance().getCurrentItem().setValue(item);
                StatisticsTools.uploadEventField("c000_edit_theme_choose_text", "2");
            } else {
                showTextInputDialog(item);
                StatisticsTools.uploadEventField("c000_edit_theme_edit_text", "2");
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

}
