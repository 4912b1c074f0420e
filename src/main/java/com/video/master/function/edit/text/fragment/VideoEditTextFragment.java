/*
 * Hosts the video editor's text-style panel: a three-column grid of font styles plus a colour
 * page, applied to the text sticker widget being edited. The grid adapter shows cachedTextBeans,
 * filled from the shared text data manager or saved state, while textBeans, loaded locally, is
 * searched by the same index. Tapping a style either starts a font download or applies the
 * typeface to the widget. Download progress returns as EventBus events on the main thread, and a
 * finished font is applied only if the same widget is still being edited. A copy of the widget's
 * bean is taken whenever the panel appears; close or back restores it, while confirm just removes
 * the fragment.
 */
package com.video.master.function.edit.text.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.video.master.application.WowApplication;
import com.video.master.base.adapter.BaseGridLayoutManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data2.LocalBeanLoader;
import com.video.master.function.edit.data2.StickerFontManager;
import com.video.master.function.edit.textstyle.EditorTabsController;
import com.video.master.function.edit.textstyle.TextColorPanel;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.text.adapter.TextSelectAdapter;
import com.video.master.function.edit.text.bean.DownloadEvent;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.text.view.TextStickerContent;
import com.video.master.function.videolist.DividerGridItemDecoration;
import com.video.master.language.LanguageHelper;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.ContextUtils;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditTextFragment extends VideoEditBaseFragment implements View.OnClickListener {
    /**
     * Consulted first in onClick; when isFastClick reports true the click is dropped.
     */
    private ClickFilter clickFilter;
    private ImageView keyboardButton;
    /**
     * Styles from LocalBeanLoader, searched for the default and for the widget's current style; an
     * entry is replaced by a clone when its download succeeds.
     */
    private List<TextBean> textBeans;
    private View rootView;
    private RecyclerView recyclerView;
    private TextSelectAdapter textSelectAdapter;
    /**
     * Backing list of the grid adapter, so every adapter position indexes this list; initList may
     * swap in a saved list before the adapter is built.
     */
    private List<TextBean> cachedTextBeans = new ArrayList<>();
    private int typefacePosition = 0;
    private TextEditStickerWidget stickerWidget;
    /**
     * Widget that was current when a font download began; onDownloadUpdate applies the finished
     * font only if this is still the current widget.
     */
    private TextEditStickerWidget pendingStickerWidget;
    /**
     * Row drawn in the highlight colour; starts at 0 and only changes when selectTextItem picks a
     * different row.
     */
    private int selectedPosition;

    private ImageView closeButton;
    private ImageView textTabButton;
    private ImageView colorTabButton;
    private ImageView confirmButton;

    /**
     * Restored onto the widget by dismissPanel, so close or back undoes style changes made in this
     * panel.
     */
    private TextBean currentTextBean;//当前widget的在tab变化前的theBean

    /**
     * Must run after the views are looked up and before bindListeners, which uses the adapter
     * created here and needs editActivity set for its initial performClick to pass onClick.
     */
    private void initList(Bundle savedInstanceState) {
        clickFilter = new ClickFilter();
        editActivity = (VideoEditActivity) getLifecycleActivity();
        textBeans = new LocalBeanLoader(getContext()).loadTextBeans();

        if (savedInstanceState != null) {
            ArrayList<TextBean> savedTextBeans = savedInstanceState.getParcelableArrayList(EXTRA_CHACHE_LIST);
            if (savedTextBeans != null) {
                cachedTextBeans = savedTextBeans;
            }
        }

        if (LoadingView.getInstance(WowApplication.getApplication()) != null) {
            LoadingView.getInstance(WowApplication.getApplication()).reset();
        }
        // Without an edit control hub the field keeps whatever showSticker or updateSticker stored
        // earlier.
        if (getEditControlHub() != null) {
            stickerWidget = getEditControlHub().getTextStickerController().getWidget();
        }
        BaseGridLayoutManager gridLayoutManager = new BaseGridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        DividerGridItemDecoration.Builder builder = new DividerGridItemDecoration.Builder();
        builder.setIncludeTopEdge(true);
        builder.setIncludeBottomEdge(false);
        builder.setIncludeLREdge(true);
        builder.setIncludeTBEdge(false);
        builder.setSpaceSize(DensityUtils.dpToPx(getContext(), 3.0F));
        builder.setSpanCount(3);
        DividerGridItemDecoration divider = builder.build();
        recyclerView.addItemDecoration(divider);
        textSelectAdapter = new TextSelectAdapter(getContext(), cachedTextBeans);
        recyclerView.setAdapter(textSelectAdapter);
        ContextUtils.setupRecyclerView(recyclerView);
        // Example: if entry 0 has a URL that has not succeeded and entry 1 has none, position
        // becomes 1; if no entry qualifies it stays 0.
        int position = 0;
        //选中内置或已经下载过而且在列表的前面的位置
        for (int i = 0; i < textBeans.size(); i++) {
            TextBean textBean = textBeans.get(i);
            if (TextUtils.isEmpty(textBean.getDownloadUrl()) || textBean.getDownloadState() == DownloadState.STATE_SUCCESS) {
                position = i;
                break;
            }
        }
        this.typefacePosition = position;
        applyTextColor(position, R.color.video_edit_tool_text_select_color);
    }

    /**
     * Cancels the panel: puts the snapshot back, refreshes the colour panels and redraws, then
     * removes the fragment; commitAllowingStateLoss lets removal proceed even after state is
     * saved.
     */
    private void dismissPanel() {
        if (this.currentTextBean != null && stickerWidget != null) {
            stickerWidget.setTextBean(this.currentTextBean);
            panelHelper.refreshPanels(stickerWidget);
            stickerWidget.requestLayout();
            stickerWidget.invalidate();
        }
        if (getFragmentManager() != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Bundle key of a saved copy of cachedTextBeans, read back in initList.
     */
    final static String EXTRA_CHACHE_LIST = "extra_chache_list";

    /**
     * 点击字体列表
     *
     * @param position        选中position
     * @param selectStickerWt 是否把字体应用到当前选中的widget
     */
    private void selectTextItem(int position, boolean selectStickerWt) {
        DebugLog.info("textedit", "position " + position + "   mTextTypeFacePosition " + this.typefacePosition);
        TextBean bean = cachedTextBeans.get(position);
        // Downloadable and neither finished nor running: remember the widget, start the download
        // with the row position so events can find the row, record the statistic and stop.
        if (!TextUtils.isEmpty(bean.getDownloadUrl())
                && bean.getDownloadState() != DownloadState.STATE_SUCCESS
                && bean.getDownloadState() != DownloadState.STATE_DOWNLOADING) {
            pendingStickerWidget = stickerWidget;
            StickerFontManager.getInstance().downloadFont(bean, position);
            StatisticsEvent event = new StatisticsEvent("c000_edit_text_down");
            event.content = bean.getName();
            event.language = LanguageHelper.getCurrentLanguage();
            StatisticsTools.upload(event);
            return;
        } else if (!TextUtils.isEmpty(bean.getDownloadUrl()) && bean.getDownloadState() != DownloadState.STATE_SUCCESS) {
            return;
        } else {
            // Marked downloaded but the font file is unset or gone: fetch it again;
            // pendingStickerWidget is left as it was on this path.
            if (!TextUtils.isEmpty(bean.getDownloadUrl()) && (bean.getFilePath() == null || !new File(bean.getFilePath()).exists())) {
                bean.setDownloadState(DownloadState.STATE_DOWNLOADING);
                StickerFontManager.getInstance().downloadFont(bean, position);
                return;
            }
        }
        pendingStickerWidget = null;
        typefacePosition = position;
        // Moves the highlight: the new row gets the select colour, the old row goes back to white
        // unless its name has its own colour resource.
        if (selectedPosition != position) {
            applyTextColor(position, R.color.video_edit_tool_text_select_color);
            int color = R.color.white;
            TextBean textBean = ListUtils.getOrNull(cachedTextBeans, selectedPosition);
            // Returns before selectedPosition, the adapter refresh and the widget update when the
            // old row is not in the list.
            if (textBean == null) {
                return;
            }
            if ("subtitle1".equals(textBean.getName())) {
                color = R.color.subtitle1_font_color;
            } else if ("title2".equals(textBean.getName())) {
                color = R.color.title2_font_color;
            } else if ("mybea".equals(textBean.getName())) {
                color = R.color.mybea_font_color;
            }
            applyTextColor(selectedPosition, color);

            selectedPosition = position;
            textSelectAdapter.notifyDataSetChanged();
        }
        //widget 选中状态，修改textColor
        if (!isHidden() && selectStickerWt && stickerWidget != null && stickerWidget.getTextBean() != null) {
            // Example: a widget whose first colour is black switching to subtitle2 or title1 is
            // set to white; one with white or null colours switching to subtitle1 or title2 is set
            // to black; other cases keep their colours.
            TextColorPanel colors = panelHelper.findPanel(TextColorPanel.class);
            int[] origins = stickerWidget.getTextBean().getTextColors();
            if (origins != null && ((origins.length == 0 || origins[0] != Color.WHITE))) {
                if (origins.length != 0 && origins[0] == Color.BLACK && ("subtitle2".equals(bean.getName()) || "title1".equals(bean.getName()))) {
                    colors.onColorChosen(Color.WHITE);
                }
            } else {
                if (("subtitle1".equals(bean.getName()) || "title2".equals(bean.getName()))) {
                    colors.onColorChosen(Color.BLACK);
                }
            }
            stickerWidget.setTextTypeface(bean);
        }

    }

    /**
     * Puts the resolved colour into both slots of a new two-entry colour array, then re-renders
     * the preview bitmap only when the bean has a positive width and height.
     */
    private void applyTextColor(int position, int colorRes) {

        TextBean textBean = cachedTextBeans.get(position);
        textBean.setTextColors(new int[]{getContext().getResources().getColor(colorRes)
                , getContext().getResources().getColor(colorRes)});
        if (textBean.getWidth() > 0 && textBean.getHeight() > 0) {
            TextStickerContent textStickerContent = new TextStickerContent(getContext());
            textStickerContent.setTextBean(textBean);

            textBean.setPreviewBitmap(textStickerContent.getBitmap());
        }

    }

    private void deselectAllTabs() {
        keyboardButton.setSelected(false);
        closeButton.setSelected(false);
        textTabButton.setSelected(false);
        colorTabButton.setSelected(false);
        confirmButton.setSelected(false);
    }

    /**
     * The keyboard button opens the input dialog and leaves the tab selection unchanged; the other
     * two tabs swap between the style grid and the colour layout.
     */
    private void switchTab(ImageView selectTabView) {
        if (selectTabView == keyboardButton) {
            if (stickerWidget != null && getEditControlHub() != null) {
                getEditControlHub().getTextStickerController().showInputDialog(stickerWidget);
            }
        } else if (selectTabView == textTabButton) {
            deselectAllTabs();
            selectTabView.setSelected(true);
            recyclerView.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
        } else if (selectTabView == colorTabButton) {
            deselectAllTabs();
            selectTabView.setSelected(true);
            recyclerView.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        textTabButton.setOnClickListener(this);
        colorTabButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // An empty listener makes the root clickable, so taps on blank panel space stop here
        // instead of reaching views beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing;
            }
        });
        textSelectAdapter.setOnItemClickListener((position -> {
            selectTextItem(position, true);
        }));
        // Goes through onClick, so opening the panel selects the style tab and also uploads the
        // style-tab statistic.
        textTabButton.performClick();
    }

    /**
     * Before the view exists only the field is stored; onCreateView calls this again. Otherwise
     * highlights the first style-matching entry of textBeans without touching the widget and binds
     * the colour panels; a widget without a bean skips that binding.
     */
    public void showSticker(TextEditStickerWidget stickerWidget) {
        this.stickerWidget = stickerWidget;
        if (rootView == null) {
            return;
        }
        if (stickerWidget != null) {
            stickerWidget.setVisible(true);
            TextBean textBean = this.stickerWidget.getTextBean();
            if (textBean == null) {
                return;
            }
            for (int i = 0; i < textBeans.size(); i++) {
                if (textBean.isSameStyle(textBeans.get(i))) {
                    selectTextItem(i, false);
                    break;
                }
            }
            panelHelper.setWidget(stickerWidget);
        }
    }

    /**
     * A hidden panel only stores the widget; onHiddenChanged refreshes it when shown.
     */
    public void updateSticker(TextEditStickerWidget stickerWidget) {
        this.stickerWidget = stickerWidget;
        if (rootView != null && isVisible()) {
            showSticker(stickerWidget);
        }
    }

    public void setCurrentTextBean(TextBean currentTextBean) {
        this.currentTextBean = currentTextBean;
    }

    /**
     * Back acts as close, restoring the snapshot, and reports the press as handled.
     */
    @Override
    protected boolean dispatchBackPressed() {
        dismissPanel();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (clickFilter.isFastClick(view)) {
            return;
        }
        if (editActivity != null && !editActivity.isDestroyed()) {
            if (view.equals(closeButton)) {
                dismissPanel();
            } else if (view.equals(textTabButton)) {
                switchTab(textTabButton);
                StatisticsTools.uploadEvent("c000_edit_text_style");
            } else if (view.equals(colorTabButton)) {
                switchTab(colorTabButton);
                EditStatistics.reportTextColor();
            } else if (view.equals(confirmButton)) {
                getFragmentManager()
                        .beginTransaction()
                        .remove(this)
                        .commitAllowingStateLoss();
                EditStatistics.reportTextAddOk();
                if (getEditControlHub().getTextStickerController().getTextStickerCount() != 0) {
                    EditStatistics.reportTextEdit("2");
                }
            } else if (view.equals(keyboardButton)) {
                switchTab(keyboardButton);
            }
        }
    }

    /**
     * Runs before onCreateView, so this copy is what the adapter shows unless a saved list exists;
     * the registration lasts until onDestroy, so download events arrive even while hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.cachedTextBeans.clear();
        cachedTextBeans.addAll(getGlobalViewModel().getTextDataManager().getTextData());
        EventBus.getDefault().register(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            getEditControlHub().getTextStickerController().setStickerEditable(false);
            getPlayerFragment().pausePlayer();
            getProgressFragment().setControlsVisible(false);
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_text, container, false);
        closeButton = rootView.findViewById(R.id.edit_text_panel_close);
        textTabButton = rootView.findViewById(R.id.edit_text_panel_text);
        keyboardButton = rootView.findViewById(R.id.edit_text_keyboard);
        colorTabButton = rootView.findViewById(R.id.edit_text_panel_color);
        confirmButton = rootView.findViewById(R.id.edit_text_panel_confirm);
        recyclerView = rootView.findViewById(R.id.edit_text_recyclerview);
        colorLayout = rootView.findViewById(R.id.edit_color_layout);
        // Created before showSticker binds the widget to it.
        panelHelper = new EditorTabsController(this, rootView);
        initList(savedInstanceState);
        bindListeners();
        showSticker(stickerWidget);
        if (stickerWidget != null && stickerWidget.getTextBean() != null) {
            // Copied after showSticker, which passes false and so leaves the widget unchanged.
            currentTextBean = stickerWidget.getTextBean().copy();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadUpdate(DownloadEvent event) {
        // The position is the one given to downloadFont; the id check drops events whose row now
        // holds a different bean.
        TextBean textBean = cachedTextBeans.get(event.getPosition());
        if (textBean.getId() != event.getId()) {
            return;
        }
        switch (event.getState()) {
            case STATE_FAIL:
                textBean.setDownloadState(DownloadState.STATE_FAIL);
                break;
            case STATE_SUCCESS:
                // On success the bean records its file path and is saved, a clone takes its slot
                // in textBeans, and its preview is re-rendered in white before it may be applied.
                textBean.setDownloadState(DownloadState.STATE_SUCCESS);
                String filePath = StickerFontManager.getInstance()
                        .getFilePath(textBean.getId(), textBean.getFontFileName());
                textBean.setFilePath(filePath);
                new LocalBeanLoader(getContext()).saveTextBean(textBean, textBean.getSize(), R.color.white);
                //clone后放回列表
                textBeans.remove(event.getPosition());
                textBeans.add(event.getPosition(), textBean.clone());

                applyTextColor(event.getPosition(), R.color.white);

                //发起下载时的widget仍是当前widget，则下载完成后选中显示
                if (pendingStickerWidget == stickerWidget) {
                    selectTextItem(event.getPosition(), true);
                }
                break;
            case STATE_WAITING:
                textBean.setDownloadState(DownloadState.STATE_WAITING);
                break;
            case STATE_DOWNLOADING:
                textBean.setDownloadState(DownloadState.STATE_DOWNLOADING);
                textBean.setProgress(event.getProgress());
                break;
            default:
                textBean.setDownloadState(event.getState());
        }
        // Each handled event redraws only this row so state and progress show.
        textSelectAdapter.notifyItemChanged(event.getPosition());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateSticker(getEditFragmentController().getTextWidget());
            if (stickerWidget != null && stickerWidget.getTextBean() != null) {
                currentTextBean = stickerWidget.getTextBean().copy();
            }

        }
    }

    private EditorTabsController panelHelper;
    private LinearLayout colorLayout;
    private VideoEditActivity editActivity;

    @Override
    public void onPause() {
        super.onPause();
        FunctionUsingManager.getInstance()
                .endUsing(FunctionUsingManager.FunctionType.TEXT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // TEXT usage spans from resume to pause.
        FunctionUsingManager.getInstance()
                .startUsing(FunctionUsingManager.FunctionType.TEXT);
    }

}
