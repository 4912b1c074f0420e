package com.video.master.function.edit.sticker.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.StickerBean;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.text.view.TextStickerWidget;
import com.video.master.function.edit.text.view.VideoTextInputDialog;
import com.video.master.function.edit.track.TextTrackController;
import com.video.master.function.edit.track.TrackDataWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Overlay over the video surface that holds the text stickers. Each one is keyed by
 * String.valueOf(widget.hashCode()), the id of its slider on the text track, whose range decides
 * when it shows. A tap selects a text, a tap on its delete corner removes it with its slider. The
 * first text added shows a tip above it.
 */
public class VideoTextEditFragment extends VideoEditBaseFragment implements TextStickerWidget.TouchingListener {
    private final List<TextEditStickerWidget> widgets = new ArrayList<>();
    private FrameLayout rootView;
    TextView magicTextTipsView;
    private int surfaceWidth;
    private int surfaceHeight;
    private int screenWidth;
    private int screenHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        magicTextTipsView = new TextView(inflater.getContext());
        magicTextTipsView.setText(R.string.edit_text_tip);
        magicTextTipsView.setVisibility(View.INVISIBLE);
        rootView.addView(magicTextTipsView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        readSizes(getArguments());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addText(getArguments());
    }

    @Override
    protected void onShow(Bundle arguments) {
        super.onShow(arguments);
        addText(arguments);
    }

    private void readSizes(Bundle args) {
        if (args == null || !args.containsKey("SurfaceViewWidth")) {
            return;
        }
        surfaceWidth = args.getInt("SurfaceViewWidth");
        surfaceHeight = args.getInt("SurfaceViewHeight");
        screenWidth = args.getInt("ScreenWidth");
        screenHeight = args.getInt("ScreenHeight");
        if (rootView != null) {
            rootView.setLayoutParams(new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight));
        }
    }

    /** Adds a text sticker for the bean that the arguments carry, selected, in the middle. */
    private void addText(Bundle args) {
        if (args == null || rootView == null) {
            return;
        }
        readSizes(args);
        TextBean bean = args.getParcelable("EXTRA_TEXT_BEAN");
        if (bean == null) {
            return;
        }
        TextEditStickerWidget widget = new TextEditStickerWidget(rootView.getContext(), null);
        widget.setSurfaceAndScreenSize(surfaceWidth, surfaceHeight, screenWidth, screenHeight);
        widget.setTextBean(bean);
        widget.setTouchingListener(this);
        rootView.addView(widget, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        for (TextEditStickerWidget other : widgets) {
            other.setSelecting(false);
        }
        widget.setSelecting(true);
        widgets.add(widget);
        getEditFragmentController().addTextTimelineWidget(String.valueOf(widget.hashCode()), bean);
        if (widgets.size() == 1) {
            int[] location = new int[2];
            int[] guideLocation = new int[2];
            widget.getLocationOnScreen(guideLocation);
            widget.post(new ShowTextTipRunnable(this, location, guideLocation));
        }
    }

    /** The preview is centred in its container, offset by (offsetX, offsetY) on each side. */
    public void onLayoutChanged(int previewWidth, int previewHeight, int offsetX, int offsetY) {
        setSurfaceSize(previewWidth, previewHeight, previewWidth + 2 * offsetX, previewHeight + 2 * offsetY);
    }

    public void onSizeChanged(int previewWidth, int previewHeight) {
        setSurfaceSize(previewWidth, previewHeight, previewWidth, previewHeight);
    }

    public int getChangeCount() {
        return getTextStickerCount();
    }

    /** Updates only the surface size (as the emoji panel does); the canvas arguments are unused. */
    public void setSurfaceSize(int surfaceWidth, int surfaceHeight, int canvasWidth, int canvasHeight) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
    }

    /** The selected text sticker, or null when none is. */
    @Nullable
    public TextEditStickerWidget getWidget() {
        for (TextEditStickerWidget widget : widgets) {
            if (widget.getSelecting()) {
                return widget;
            }
        }
        return null;
    }

    public int getTextStickerCount() {
        return widgets.size();
    }

    /**
     * Opens the text input for a sticker; a confirmed text goes into its bean and is drawn again,
     * an empty one is refused.
     */
    public void showInputDialog(final TextEditStickerWidget widget) {
        if (widget == null || widget.getTextBean() == null) {
            return;
        }
        VideoTextInputDialog dialog = new VideoTextInputDialog(new VideoTextInputDialog.TextInputListener() {
            @Override
            public void onTextConfirmed(String text, int line) {
                // An empty text is refused: the sticker keeps the text it had.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                TextBean bean = widget.getTextBean();
                bean.setText(text);
                widget.setTextBean(bean);
            }

            @Override
            public void cancel() {
            }
        }, widget.getTextBean().getText());
        dialog.show(getParentFragmentManager(), "VideoTextInputDialog");
    }

    public void selectWidgetById(String widgetId) {
        for (TextEditStickerWidget widget : widgets) {
            widget.setSelecting(String.valueOf(widget.hashCode()).equals(widgetId));
        }
    }

    public void deselectWidgetById(String widgetId) {
        for (TextEditStickerWidget widget : widgets) {
            if (String.valueOf(widget.hashCode()).equals(widgetId)) {
                widget.setSelecting(false);
            }
        }
    }

    /** Removes the text only; its slider is the caller's. */
    public void removeWidgetById(String widgetId) {
        for (TextEditStickerWidget widget : new ArrayList<>(widgets)) {
            if (String.valueOf(widget.hashCode()).equals(widgetId)) {
                rootView.removeView(widget);
                widgets.remove(widget);
            }
        }
    }

    public void clearSelection() {
        for (TextEditStickerWidget widget : widgets) {
            widget.setSelecting(false);
            widget.reset();
        }
        if (magicTextTipsView != null) {
            magicTextTipsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the texts whose slider's range holds the play position (ms), both ends included; a
     * text without a slider keeps its visibility.
     */
    public void syncProgress(int position) {
        TextTrackController controller = getEditFragmentController().getTrackSliderOperator();
        if (controller == null) {
            return;
        }
        Map<String, TrackDataWrapper<TextBean>> wrappers = controller.getWrappers();
        for (TextEditStickerWidget widget : widgets) {
            TrackDataWrapper<TextBean> wrapper = wrappers.get(String.valueOf(widget.hashCode()));
            if (wrapper != null) {
                widget.setVisible(wrapper.getStartTime() <= position && position <= wrapper.getEndTime());
            }
        }
    }

    /** As the emoji panel's setAllEditEnd: while not editable, no text shows its edit frame. */
    public void setStickerEditable(boolean editable) {
        for (TextEditStickerWidget widget : widgets) {
            widget.setEditEnd(!editable);
        }
    }

    /** Playback started or stopped: a text is not edited while the video plays. */
    public void onPlayToggled() {
        clearSelection();
    }

    /** The timeline scrolled to {@code px}: the position it shows is what the texts follow. */
    public void scrollToPx(int px) {
        syncProgress(toScreenUnits(px));
    }

    @Override
    public void onWidgetTapped(TextStickerWidget v, int type) {
        if (type != 0) {
            return;
        }
        if (v.isActiveSticker() && v.isDeletable()) {
            String widgetId = String.valueOf(v.hashCode());
            removeWidgetById(widgetId);
            getEditFragmentController().removeTextTimelineWidget(widgetId);
            return;
        }
        for (TextEditStickerWidget widget : widgets) {
            widget.setSelecting(widget == v);
        }
        v.bringToFront();
    }
    private boolean disabled;

    /** The font names of the texts, comma separated (for the usage report). */
    public String getFontName() {
        StringBuilder names = new StringBuilder();
        for (TextEditStickerWidget widget : widgets) {
            if (widget.getTextBean() != null) {
                names.append(names.length() == 0 ? "" : ",").append(widget.getTextBean().getFontName());
            }
        }
        return names.toString();
    }

    /** The texts, comma separated (for the usage report). */
    public String getTextSummary() {
        StringBuilder texts = new StringBuilder();
        for (TextEditStickerWidget widget : widgets) {
            if (widget.getTextBean() != null) {
                texts.append(texts.length() == 0 ? "" : ",").append(widget.getTextBean().getText());
            }
        }
        return texts.toString();
    }

    /** The text the preview shows: the texts, as getTextSummary joins them. */
    public String getDisplayText() {
        return getTextSummary();
    }

    /**
     * As the emoji panel's buildStickerBeans: positions are relative to the surface's top-left
     * corner, centred on the screen; texts without a track wrapper are left out.
     */
    public List<StickerBean> buildTextBeans(int videoWidth, int videoHeight) {
        List<StickerBean> textBeans = new ArrayList<>();
        TextTrackController controller = getEditFragmentController().getTrackSliderOperator();
        if (controller == null) {
            return textBeans;
        }
        Map<String, TrackDataWrapper<TextBean>> wrappers = controller.getWrappers();
        for (TextEditStickerWidget widget : widgets) {
            TrackDataWrapper<TextBean> wrapper = wrappers.get(String.valueOf(widget.hashCode()));
            if (wrapper == null) {
                continue;
            }
            for (StickerBean bean : widget.getStickerBeans(wrapper.getStartTime(), wrapper.getEndTime())) {
                bean.setRotation(widget.getRotation());
                float x = widget.getX() + widget.getContentView().getX() + ((View) widget.getParent()).getX();
                float y = widget.getY() + widget.getContentView().getY() + ((View) widget.getParent()).getY();
                bean.setX(x - ((float) screenWidth - surfaceWidth) / 2);
                bean.setY(y - ((float) screenHeight - surfaceHeight) / 2);
                bean.setVideoWidth(videoWidth);
                bean.setVideoHeight(videoHeight);
                bean.setSurfaceWidth(surfaceWidth);
                bean.setSurfaceHeight(surfaceHeight);
                textBeans.add(bean);
            }
        }
        return textBeans;
    }

    /** Adds a text sticker made elsewhere (a copy from the track), selected, as addText does. */
    public void addTextWidget(TextEditStickerWidget widget) {
        if (rootView == null || widget == null) {
            return;
        }
        widget.setTouchingListener(this);
        if (widget.getParent() == null) {
            rootView.addView(widget);
        }
        for (TextEditStickerWidget other : widgets) {
            other.setSelecting(false);
        }
        widget.setSelecting(true);
        widgets.add(widget);
    }

    /** While disabled no text shows its edit frame (see setStickerEditable). */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        setStickerEditable(!disabled);
    }

    /** Shows the texts again in the state setDisabled recorded, none selected. */
    public void reload() {
        clearSelection();
        setStickerEditable(!disabled);
    }

    /** Another clip plays: the texts are shown again as reload does. */
    public void onClipIndexChanged(int clipIndex) {
        reload();
    }
}
