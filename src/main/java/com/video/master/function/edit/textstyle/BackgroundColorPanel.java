/*
 * Picks a background color for the text sticker from a shared palette. A chosen color is reported
 * to statistics and, when a widget is set, stored in the TextBean and applied to the widget.
 * currentColor filters out repeat choices, and loadFromWidget resets it so the filter matches the
 * loaded sticker. loadFromWidget uses the binding, so createView must run first.
 */
package com.video.master.function.edit.textstyle;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.video.master.R;
import com.video.master.databinding.ItemEditColorSelectorBinding;
import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.view.AdjustColorSelectorView;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.ColorUtils;

public class BackgroundColorPanel extends EditorPanel {
    private ItemEditColorSelectorBinding binding;
    /**
     * Holds the last color chosen through this panel or loaded by loadFromWidget.
     */
    private int currentColor = Color.TRANSPARENT;

    public BackgroundColorPanel(VideoEditTextFragment fragment) {
        super(fragment);
    }

    @Override
    public int getTitleResId() {
        return R.string.video_text_edit_bg;
    }

    @NonNull
    @Override
    public View createView() {
        if (binding != null) {
            return binding.getRoot();
        }
        binding = ItemEditColorSelectorBinding.inflate(LayoutInflater.from(context));
        binding.colorSelector.setToDefaultMeasureConfigs(true);
        // Starts with palette index 0 highlighted until loadFromWidget picks the bean's color.
        binding.colorSelector.setChooseNum(0);
        binding.colorSelector.setColorChooseListener(this::onColorChosen);
        return binding.getRoot();
    }

    @Override
    public void loadFromWidget(@NonNull TextEditStickerWidget widget) {
        int textColor = widget.getTextBean().getBackgroundColor();
        // currentColor is reset even when the color is not in the palette, so the repeat check
        // always follows the loaded sticker.
        currentColor = textColor;
        // A transparent color clears the highlight. Otherwise the first exact palette match is
        // selected. If no entry matches, the previous highlight stays.
        if (textColor != Color.TRANSPARENT) {
            for (int i = 0; i < AdjustColorSelectorView.COLOR_PALETTE.length; i++) {
                if (AdjustColorSelectorView.COLOR_PALETTE[i] == textColor) {
                    binding.colorSelector.setChooseNum(i);
                    break;
                }
            }
        } else {
            binding.colorSelector.clearSelection();
        }
    }

    @Override
    public void applyToWidget(@NonNull TextEditStickerWidget widget) {
        if (widget.getTextBean() == null) {
            return;
        }

        // Re-applies the stored background from the bean without touching the view.
        widget.setContentBackground(widget.getTextBean().getBackgroundColor());
    }


    public void onColorChosen(@ColorInt int color) {
        // A repeat of the color last chosen or loaded is ignored. Transparent is ignored while
        // that color is transparent.
        if (color == currentColor) {
            return;
        }

        // The event is sent before the widget check, so a new color is reported even when no
        // widget is set.
        StatisticsTools.uploadEventField("c000_edit_text_style_backgroundcolor",
                ColorUtils.toHexString(color));
        // currentColor is updated even without a widget, so picking the same color again later is
        // ignored.
        currentColor = color;
        if (widget != null && widget.getTextBean() != null) {
            widget.getTextBean().setBackgroundColor(color);
            widget.setContentBackground(color);
        }
    }
}
