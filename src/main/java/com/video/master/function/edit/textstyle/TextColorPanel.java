/*
 * Picks the text color of the current sticker from the shared palette. A choice is stored as a
 * one-entry color array in the TextBean, applied to the widget, and then reported to statistics.
 * loadFromWidget highlights the palette entry for the first stored color and needs createView to
 * have run first.
 */
package com.video.master.function.edit.textstyle;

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

public class TextColorPanel extends EditorPanel {
    private ItemEditColorSelectorBinding binding;

    public TextColorPanel(VideoEditTextFragment fragment) {
        super(fragment);
    }

    @Override
    public int getTitleResId() {
        return R.string.video_text_edit_fg;
    }

    @NonNull
    @Override
    public View createView() {
        if (binding != null) {
            return binding.getRoot();
        }
        binding = ItemEditColorSelectorBinding.inflate(LayoutInflater.from(context));
        // The argument is false here, while the stroke, background and shadow panels pass true.
        binding.colorSelector.setToDefaultMeasureConfigs(false);
        binding.colorSelector.setChooseNum(0);
        binding.colorSelector.setColorChooseListener(this::onColorChosen);
        return binding.getRoot();
    }

    @Override
    public void loadFromWidget(@NonNull TextEditStickerWidget widget) {
        int[] colors = widget.getTextBean().getTextColors();
        // There is no transparent check, unlike the other color panels. With no palette match, the
        // previous highlight stays.
        for (int i = 0; i < AdjustColorSelectorView.COLOR_PALETTE.length; i++) {
            if (AdjustColorSelectorView.COLOR_PALETTE[i] == colors[0]) {
                binding.colorSelector.setChooseNum(i);
                break;
            }
        }
    }

    @Override
    public void applyToWidget(@NonNull TextEditStickerWidget widget) {
        if (widget.getTextBean() == null) {
            return;
        }
        // Only the first text color is applied.
        widget.setTextColor(widget.getTextBean().getTextColors()[0]);
    }


    public void onColorChosen(@ColorInt int color) {
        // A missing bean also stops the choice, so nothing is stored or reported.
        if (widget == null || widget.getTextBean() == null) {
            return;
        }
        widget.getTextBean().setTextColors(new int[]{color});
        widget.setTextColor(color);

        // Reported only after the color has been stored and applied.
        StatisticsTools.uploadEventField("c000_edit_text_color_choose",
                ColorUtils.toHexString(color));
    }
}
