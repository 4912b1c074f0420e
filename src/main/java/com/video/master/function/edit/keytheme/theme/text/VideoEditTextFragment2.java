/*
 * Runs the panel that restyles one theme text entry, choosing its font style from a three-column
 * grid and its colour from a palette. Every font, colour or text change is published as a
 * TextFontConfirmEvent on the event bus, and the entry is never edited directly. onCreate or
 * onShow loads the entry by id and snapshots its text, colour and font position as originals.
 * onCreateView builds the grid and then binds listeners. Close replays the originals, and confirm
 * sends the final choice with a trailing true. A font download started by a selection reports back
 * through onDownloadUpdate.
 */
package com.video.master.function.edit.keytheme.theme.text;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseGridLayoutManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data2.EditTimeline;
import com.video.master.function.edit.data2.LocalBeanLoader;
import com.video.master.function.edit.data2.StickerFontManager;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoPlayerFragment;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.text.adapter.TextSelectAdapter;
import com.video.master.function.edit.text.bean.DownloadEvent;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.function.edit.text.view.TextStickerContent;
import com.video.master.function.edit.text.view.VideoTextInputDialog;
import com.video.master.function.edit.view.AdjustColorSelectorView;
import com.video.master.function.videolist.DividerGridItemDecoration;
import com.video.master.language.LanguageHelper;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.DownloadState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditTextFragment2 extends VideoEditBaseFragment
        implements View.OnClickListener, VideoPlayerFragment.EditCallback, VideoTextInputDialog.TextInputListener {

    private View rootView;
    private ImageView closeButton;
    private ImageView textTabButton;
    private ImageView colorTabButton;
    private ImageView confirmButton;
    private RecyclerView textRecyclerView;
    private TextSelectAdapter textSelectAdapter;
    private LinearLayout colorLayout;
    private View keyboardButton;
    private AdjustColorSelectorView colorSelector;
    /**
     * Index into cacheList of the selected font style; lastTypefacePosition is the item
     * highlighted before it, which is repainted when the selection moves.
     */
    private int typefacePosition;
    private int lastTypefacePosition;
    AssetManager assetManager;
    /**
     * Grid items, copied in by setCacheList or restored from saved state; it must be set before
     * onCreateView, because initList and bindListeners index into it.
     */
    private List<TextBean> cacheList;
    /**
     * Only written when a download finishes, which replaces that position with a clone of the
     * updated item.
     */
    private List<TextBean> textBeans;
    private String inputText;
    private int textColor;
    private boolean colorChanged;
    private ClickFilter clickFilter;

    /**
     * Snapshot taken whenever an entry is loaded; the close button posts these back to undo the
     * live previews.
     */
    private String originalText;
    private int originalColor;
    private int originalPosition;

    private VideoEditActivity editActivity;
    /**
     * Looked up by id from ShortThemeManager; bindListeners and the click handlers call methods on
     * it, so they require a non-null entry.
     */
    private TextThemeData currentItem;

    /**
     * Defaults hold until an entry is loaded: the first palette colour and font position 0.
     */
    public VideoEditTextFragment2() {
        this.typefacePosition = 0;
        this.textColor = AdjustColorSelectorView.COLOR_PALETTE[0];

        this.originalColor = AdjustColorSelectorView.COLOR_PALETTE[0];
        this.originalPosition = 0;
    }

    private void initList(Bundle savedInstanceState) {
        clickFilter = new ClickFilter();
        // The host activity must be a VideoEditActivity, or this cast throws ClassCastException.
        editActivity = (VideoEditActivity) this.getLifecycleActivity();
        textBeans = new LocalBeanLoader(getContext()).loadTextBeans();

        // A list restored from saved state replaces the one given to setCacheList.
        if (savedInstanceState != null) {
            cacheList = savedInstanceState.getParcelableArrayList("extra_chache_list");
        }

        if (LoadingView.getInstance(WowApplication.getApplication()) != null) {
            LoadingView.getInstance(WowApplication.getApplication()).reset();
        }

        EditTimeline.getInstance().onCursorMoved(0, getPlayerFragment().getClipCount());

        BaseGridLayoutManager gridLayoutManager = new BaseGridLayoutManager(getContext(), 3);
        textRecyclerView.setLayoutManager(gridLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        textRecyclerView.setItemAnimator(itemAnimator);
        textRecyclerView.setHasFixedSize(true);

        // Width is 28dp per palette colour plus 8dp, and height is 36dp; for example, a palette of
        // 10 colours gives 288dp.
        colorSelector.setMeasuredSize(DensityUtils.dip2px(this.getContext(), 28 * (AdjustColorSelectorView.COLOR_PALETTE.length) + 8), DensityUtils.dip2px(this.getContext(), 36.0F));
        // Index 0 is only a placeholder; bindListeners later calls setChooseColor with the entry's
        // real colour.
        colorSelector.setChooseNum(0);
        EditStatistics.reportTextColorChoose(textColor);

        DividerGridItemDecoration.Builder build = new DividerGridItemDecoration.Builder();
        build.setIncludeTopEdge(true);
        build.setIncludeBottomEdge(false);
        build.setIncludeLREdge(true);
        build.setIncludeTBEdge(false);
        build.setSpaceSize(DensityUtils.dip2px(getContext(), 3.0F));
        build.setSpanCount(3);

        DividerGridItemDecoration itemDecoration = build.build();
        textRecyclerView.addItemDecoration(itemDecoration);

        // The adapter receives cacheList itself, so recolouring or download changes made to its
        // items show after a notify.
        textSelectAdapter = new TextSelectAdapter(getContext(), cacheList);
        textRecyclerView.setAdapter(textSelectAdapter);
    }

    private void notifyThemeEdited() {
        // If the entry panel is not available, no dialog opens, but the statistics call below
        // still runs.
        VideoEditThemeTextEntryFragment themeTextEntryFragment = getEditPanelController().getThemeTextEntryFragment();
        if(themeTextEntryFragment != null) {
            themeTextEntryFragment.showTextInputDialog(currentItem);
        }
        EditStatistics.reportTextEnter();
    }

    private void closeEditPanel() {
        // After popping this panel, restores the seek bar, progress controls and the player's
        // loading view, which onCreateAnimation hid on entry.
        getFragmentManager().popBackStack();
        getProgressFragment().setSeekEnabled(true);
        getProgressFragment().setRootVisible(true);
        this.getPlayerFragment().setLoadingVisible(true);
        this.getProgressFragment().setControlsVisible(true);
    }

    /**
     * Sets both entries of the item's two-colour array to one colour resource. The preview bitmap
     * is regenerated only when the item has a positive width and height; otherwise the old bitmap
     * stays.
     */
    private void applyTextColor(int position, int whiteId) {
        TextBean clone = this.cacheList.get(position);
        int[] textColor = new int[] {
                this.getContext().getResources().getColor(whiteId),
                this.getContext().getResources().getColor(whiteId)
        };
        clone.setTextColors(textColor);
        if (clone.getWidth() > 0 && clone.getHeight() > 0) {
            TextStickerContent textContent = new TextStickerContent(getContext());
            textContent.setTextBean(clone);
            Bitmap contentBmp = textContent.getBitmap();
            clone.setBitmap(contentBmp);
        }
    }

    private void clearTabSelection() {
        this.closeButton.setSelected(false);
        this.textTabButton.setSelected(false);
        this.colorTabButton.setSelected(false);
        this.confirmButton.setSelected(false);
    }

    /**
     * Leaves exactly one of the four tab buttons selected.
     */
    private void selectTab(ImageView imageView) {
        clearTabSelection();
        imageView.setSelected(true);
    }

    private void bindListeners() {
        this.closeButton.setOnClickListener(this);
        this.textTabButton.setOnClickListener(this);
        this.colorTabButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.keyboardButton.setOnClickListener(this);
        // Giving the root a click listener makes it clickable, so taps on the panel's empty area
        // are consumed instead of reaching views behind it.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        // A font or colour pick carries the item's text as it stands: the keyboard's dialog (the theme text
        // list's) sets what the user typed on the item.
        this.textSelectAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                VideoEditTextFragment2.this.selectTextPosition(position);
                // selectTextPosition has already updated typefacePosition, so the event carries
                // the newly tapped bean and its index.
                EventBusHelper.postEvent(new TextFontConfirmEvent(VideoEditTextFragment2.this.cacheList.get(VideoEditTextFragment2.this.typefacePosition), VideoEditTextFragment2.this.typefacePosition, VideoEditTextFragment2.this.textColor, VideoEditTextFragment2.this.currentItem.getText()));
            }
        });
        this.colorSelector.setColorChooseListener(new AdjustColorSelectorView.ColorChooseListener() {
            @Override
            public void onColorChosen(int color) {
                DebugLog.info("textedit", "chooseColor " + color);
                // Choosing the colour already in use posts nothing.
                if (VideoEditTextFragment2.this.textColor != color) {
                    VideoEditTextFragment2.this.colorChanged = true;
                    VideoEditTextFragment2.this.textColor = color;
                    EditStatistics.reportTextColorChoose(color);
                    EventBusHelper.postEvent(new TextFontConfirmEvent(VideoEditTextFragment2.this.cacheList.get(VideoEditTextFragment2.this.typefacePosition), VideoEditTextFragment2.this.typefacePosition, VideoEditTextFragment2.this.textColor, VideoEditTextFragment2.this.currentItem.getText()));
                }
            }
        });

        // Goes through onClick, so the font grid is shown and the text tab starts selected.
        this.textTabButton.performClick();

        //选中加载回来的位置
        if (this.textSelectAdapter != null) {
            int cachePosition = typefacePosition;
            TextBean bean = cacheList.get(cachePosition);
            for(TextBean textBean: cacheList) {
                if(textBean.getFontName() != null && textBean.getFontName().equals(currentItem.getFontName())) {
                    bean = textBean;
                    break;
                }
            }
            cachePosition = this.textSelectAdapter.getItemPosition(bean);
            typefacePosition = cachePosition;
        }

        // Re-snapshots after matching, so cancelling returns to the matched font and not the raw
        // saved index.
        this.originalPosition = typefacePosition;

        this.colorSelector.setChooseColor(textColor);
        this.selectTextPosition(typefacePosition);
        this.getPlayerFragment().setEditCallback(this);
    }

    private void selectTextPosition(int position) {
        DebugLog.info("textedit", "position " + position + "   mTextTypeFacePosition " + this.typefacePosition);
        TextBean clone = this.cacheList.get(position);
        // A download starts only for downloadable items that are neither finished nor in progress,
        // so failed or waiting items are retried when tapped.
        if (clone.getDownloadUrl() != null && clone.getDownloadState() != DownloadState.STATE_SUCCESS && clone.getDownloadState() != DownloadState.STATE_DOWNLOADING) {
            StickerFontManager.getInstance().downloadFont(clone, position);
            StatisticsEvent statisticsEvent = new StatisticsEvent("c000_edit_text_down");
            statisticsEvent.name = clone.getKey();
            statisticsEvent.language = LanguageHelper.getCurrentLanguage();
            StatisticsTools.upload(statisticsEvent);
        }
        this.typefacePosition = position;
        // The new selection is painted in the select colour, even when it equals the previous one.
        applyTextColor(position, R.color.video_edit_tool_text_select_color);

        // On a move, the previous item is repainted in its own colour: white by default, with its
        // own colour for the subtitle1, title2 and mybea keys. For example, moving from 0 to 4
        // repaints 0, records 4 and refreshes the whole grid. Reselecting the same item triggers
        // no refresh.
        if (this.lastTypefacePosition != position) {
            int colorRes = R.color.white;
            TextBean bean = ListUtils.getOrNull(cacheList, lastTypefacePosition);
            // If there is no previous item, it returns before lastTypefacePosition is updated or
            // the grid is refreshed.
            if (bean == null) {
                return;
            }

            if ("subtitle1".equals(bean.getKey())) {
                colorRes = R.color.subtitle1_font_color;
            } else if ("title2".equals(bean.getKey())) {
                colorRes = R.color.title2_font_color;
            } else if ("mybea".equals(bean.getKey())) {
                colorRes = R.color.mybea_font_color;
            }

            if (this.lastTypefacePosition >= 0) {
                applyTextColor(this.lastTypefacePosition, colorRes);
            }
            this.lastTypefacePosition = position;
            this.textSelectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTextConfirmed(String inputText, int status) {
        // Only accepts text of fewer than 15 characters with status 1; for example, a 14-character
        // text is posted, while a 15-character one is ignored.
        if (inputText.length() < 15 && status == 1) {
            this.inputText = inputText;
            EventBusHelper.postEvent(new TextFontConfirmEvent(this.cacheList.get(this.typefacePosition), this.typefacePosition, this.textColor, this.inputText));
        }
    }

    /**
     * The list is copied, but the TextBean objects are shared with the caller, so recolouring and
     * download state changes are visible to it.
     */
    public void setCacheList(List<TextBean> cacheList) {
        this.cacheList = new ArrayList();
        this.cacheList.addAll(cacheList);
    }

    // 点击系统物理键，完成事件分发
    @Override
    protected boolean dispatchBackPressed() {
        // Closes the panel when it is visible; unlike the close button, it posts no event
        // restoring the originals.
        if (isVisible()) {
            closeEditPanel();
            StatisticsTools.uploadEvent("c000_edit_theme_text_cannel");
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are filtered out, and clicks are ignored once the activity is gone
        // or destroyed.
        if (!this.clickFilter.isFastClick(v)) {
            if (this.editActivity != null && !this.editActivity.isDestroyed()) {
                if (v.equals(this.closeButton)) {
                    // The null bean together with the original position, colour and text asks the
                    // receiver to revert; the selector and grid are then reset to match before
                    // closing.
                    EventBusHelper.postEvent(new TextFontConfirmEvent(null, this.originalPosition, this.originalColor, this.originalText));
                    this.colorSelector.setChooseColor(this.originalColor);
                    this.selectTextPosition(this.originalPosition);
                    this.closeEditPanel();
                    StatisticsTools.uploadEvent("c000_edit_theme_text_cannel");
                }

                // This is a separate if statement, so the text tab check runs on its own, apart
                // from the close branch above.
                if (v.equals(this.textTabButton)) {
                    this.selectTab(this.textTabButton);
                    this.textRecyclerView.setVisibility(View.VISIBLE);
                    this.colorLayout.setVisibility(View.GONE);
                }

                if (v.equals(this.colorTabButton)) {
                    this.selectTab(this.colorTabButton);
                    this.textRecyclerView.setVisibility(View.GONE);
                    this.colorLayout.setVisibility(View.VISIBLE);
                    EditStatistics.reportTextColor();
                } else if (v.equals(this.confirmButton)) {
                    // The only post with the trailing true; it sends the entry's own text, not
                    // inputText.
                    EventBusHelper.postEvent(new TextFontConfirmEvent(this.cacheList.get(this.typefacePosition), this.typefacePosition, this.textColor, this.currentItem.getText(), true));
                    this.closeEditPanel();
                    // Statistics are sent only when the font moved from the original; a change of
                    // colour alone sends none.
                    if(typefacePosition!=this.originalPosition) {
                        StatisticsTools.uploadEventPair("c000_edit_theme_text_sure",this.cacheList.get(this.typefacePosition).getKey(),String.valueOf(this.textColor));
                    }
                } else if(v.equals(this.keyboardButton)) {
                   notifyThemeEdited();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed so that onDownloadUpdate receives events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        getPlayerFragment().pausePlayer();

        // Bundle.getInt returns 0 when the key is missing.
        int themeTextBeanId = getArguments().getInt("theme_text_bean_id");
        currentItem = ShortThemeManager.getInstance().getTextTheme(themeTextBeanId);
        // With no entry found, the constructor defaults and the empty originals remain.
        if(currentItem == null) {
            return;
        }
        this.inputText = currentItem.getText();
        this.textColor = currentItem.getColor();
        this.typefacePosition = currentItem.getTypefacePosition();

        this.originalText = this.inputText;
        this.originalColor = this.textColor;
        this.originalPosition = this.typefacePosition;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // On entry, pauses playback and hides the loading view; returning null keeps the default
        // transition.
        if(enter) {
            this.getPlayerFragment().pausePlayer();
            this.getPlayerFragment().setLoadingVisible(false);
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_video_edit_text_original, container, false);
        this.closeButton = rootView.findViewById(R.id.edit_text_panel_close);
        this.textTabButton = rootView.findViewById(R.id.edit_text_panel_text);
        this.colorTabButton = rootView.findViewById(R.id.edit_text_panel_color);
        this.confirmButton = rootView.findViewById(R.id.edit_text_panel_confirm);
        this.textRecyclerView = rootView.findViewById(R.id.edit_text_recyclerview);
        this.colorLayout = rootView.findViewById(R.id.edit_color_layout);
        this.keyboardButton = rootView.findViewById(R.id.edit_text_keyboard);
        this.colorSelector = rootView.findViewById(R.id.edit_color_selector);

        this.assetManager = this.getContext().getAssets();

        // initList must run first, because it creates the adapter that bindListeners attaches to.
        this.initList(savedInstanceState);
        this.bindListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadUpdate(DownloadEvent downloadEvent) {
        // The event position indexes cacheList; a mismatched download id means the event belongs
        // to a different download, so it is ignored.
        TextBean clone = this.cacheList.get(downloadEvent.getPosition());

        if(!(clone.getDownloadId() == downloadEvent.getDownloadId())) {
            return;
        }

        switch (downloadEvent.getState()) {
            case STATE_FAIL:
                clone.setDownloadState(DownloadState.STATE_FAIL);
                break;
            case STATE_SUCCESS:
                // On success, the font path is stored and the bean is reinitialised in white.
                // textBeans gets a clone, and the item is painted white and then selected, so a
                // finished font becomes the current choice.
                clone.setDownloadState(DownloadState.STATE_SUCCESS);
                clone.setFontPath(StickerFontManager.getInstance().getFilePath(clone.getDownloadId(), clone.getFileName()));
                LocalBeanLoader localBeanLoader = new LocalBeanLoader(getContext());
                localBeanLoader.initBean(clone, clone.getText(), R.color.white);
                textBeans.remove(downloadEvent.getPosition());
                textBeans.add(downloadEvent.getPosition(), clone.clone());
                applyTextColor(downloadEvent.getPosition(), R.color.white);
                selectTextPosition(downloadEvent.getPosition());
                break;
            case STATE_WAITING:
                clone.setDownloadState(DownloadState.STATE_WAITING);
                break;
            case STATE_DOWNLOADING:
                clone.setDownloadState(DownloadState.STATE_DOWNLOADING);
                clone.setProgress(downloadEvent.getProgress());
                break;
            default:
                clone.setDownloadState(downloadEvent.getState());
                break;
        }

        // Rebinds only the affected grid cell to show the new state or progress.
        this.textSelectAdapter.notifyItemChanged(downloadEvent.getPosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The TEXT function counts as in use only while this fragment is resumed; onResume starts
        // it again.
        FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.TEXT);
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.TEXT);
    }

    /**
     * Reloads the panel when it is shown again with a new entry id; null arguments keep the
     * previous state.
     */
    @Override
    protected void onShow(Bundle args) {
        super.onShow(args);
        if(args == null) {
            return;
        }

        int themeTextBeanId = args.getInt("theme_text_bean_id");
        currentItem = ShortThemeManager.getInstance().getTextTheme(themeTextBeanId);
        if(currentItem == null) {
            return;
        }
        args.getInt("belong_theme_id");
        this.inputText = currentItem.getText();
        this.textColor = currentItem.getColor();
        this.typefacePosition = currentItem.getTypefacePosition();

        //选中加载回来的位置
        if (this.textSelectAdapter != null) {
            // Uses the same font-name matching as bindListeners, so a reopened entry selects its
            // font by name.
            int cachePosition = typefacePosition;
            TextBean bean = cacheList.get(cachePosition);
            for(TextBean textBean: cacheList) {
                if(textBean.getFontName() != null && textBean.getFontName().equals(currentItem.getFontName())) {
                    bean = textBean;
                    break;
                }
            }
            cachePosition = this.textSelectAdapter.getItemPosition(bean);
            typefacePosition = cachePosition;
        }

        // Takes a fresh snapshot here, so close reverts to this entry's values and not to an
        // earlier entry's.
        this.originalText = this.inputText;
        this.originalColor = this.textColor;
        this.originalPosition = this.typefacePosition;
        this.colorSelector.setChooseColor(textColor);
        this.selectTextPosition(typefacePosition);
    }

    @Override
    public void cancel() {
    }
}
