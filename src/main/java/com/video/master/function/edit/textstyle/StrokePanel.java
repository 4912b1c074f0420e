/*
 * Sets the text sticker's outline color from the shared palette and its width with a seek bar. A
 * chosen color or a user drag writes to both the TextBean and the widget. A color choice is
 * reported to statistics, but a width change is not. loadFromWidget and applyToWidget use only the
 * first entry of the bean's stroke color array.
 */
package com.video.master.function.edit.textstyle;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.video.master.R;
import com.video.master.databinding.ItemEditColorSelectorWithSeekbarBinding;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.view.AdjustColorSelectorView;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.ColorUtils;

public class StrokePanel extends EditorPanel implements SeekBar.OnSeekBarChangeListener {

    private ItemEditColorSelectorWithSeekbarBinding binding;

    public StrokePanel(VideoEditTextFragment fragment) {
        super(fragment);
    }

    @Override
    public int getTitleResId() {
        return R.string.video_text_edit_stroke;
    }

    @NonNull
    @Override
    public View createView() {
        if (binding != null) {
            return binding.getRoot();
        }
        binding = ItemEditColorSelectorWithSeekbarBinding.inflate(LayoutInflater.from(context));
        binding.colorSelector.setToDefaultMeasureConfigs(true);
        binding.colorSelector.setChooseNum(0);
        binding.colorSelector.setColorChooseListener(this::onColorChosen);
        binding.iconImage.setImageResource(R.drawable.ic_edit_stroke);
        binding.seekBar.setOnSeekBarChangeListener(this);
        binding.seekBar.setMax(100);
        binding.progressText.setText("0");
        return binding.getRoot();
    }

    @Override
    public void loadFromWidget(@NonNull TextEditStickerWidget widget) {
        TextBean bean = widget.getTextBean();
        int[] colors = bean.getStrokeColors();
        // Transparent clears the highlight. Otherwise the first palette entry equal to the first
        // stroke color is selected, and with no match the previous highlight stays.
        if (colors[0] != Color.TRANSPARENT) {
            for (int i = 0; i < AdjustColorSelectorView.COLOR_PALETTE.length; i++) {
                if (AdjustColorSelectorView.COLOR_PALETTE[i] == colors[0]) {
                    binding.colorSelector.setChooseNum(i);
                    break;
                }
            }
        } else {
            binding.colorSelector.clearSelection();
        }

        // Inverse of the width mapping in onProgressChanged. For example, width 10 gives progress
        // 20. The listener only updates the label here.
        binding.seekBar.setProgress((int) (bean.getStrokeWidth() * 2f));
    }

    @Override
    public void applyToWidget(@NonNull TextEditStickerWidget widget) {
        if (widget.getTextBean() == null) {
            return;
        }
        widget.setStrokeColor(widget.getTextBean().getStrokeColors()[0]);
        widget.setStrokeWidth(widget.getTextBean().getStrokeWidth());
    }

    public void onColorChosen(@ColorInt int color) {
        if (widget == null) {
            return;
        }
        StatisticsTools.uploadEventField("c000_edit_text_style_bordercolor",
                ColorUtils.toHexString(color));
        // Replaces the stroke color array with a single entry.
        widget.getTextBean().setStrokeColors(new int[]{color});
        widget.setStrokeColor(color);
    }

    public void applyStrokeWidth(float width) {
        if (widget == null) {
            return;
        }
        widget.getTextBean().setStrokeWidth(width);
        widget.setStrokeWidth(width);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress 0..100 maps to a width of 0..50, so progress 30 gives 15. Only user drags
            // change the width.
            applyStrokeWidth((progress / 100f) * 50);
        }
        // The label shows the progress, not the width.
        binding.progressText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
