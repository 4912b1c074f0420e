/*
 * Edits the text sticker's shadow: a palette sets the color and a seek bar sets the blur radius.
 * Color choices and user drags write to both the widget and its TextBean. Changes made by code, as
 * in loadFromWidget, only refresh the label, and only while a widget is set. The color and the
 * final blur progress are reported to statistics.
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

public class ShadowPanel extends EditorPanel implements SeekBar.OnSeekBarChangeListener {
    private ItemEditColorSelectorWithSeekbarBinding binding;
    /**
     * The largest radius, reached at progress 100.
     */
    private int maxRadius = 30;

    public ShadowPanel(VideoEditTextFragment fragment) {
        super(fragment);
    }

    @Override
    public int getTitleResId() {
        return R.string.video_text_edit_shadow;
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
        binding.colorSelector.setColorChooseListener(this::onShadowColorChosen);
        binding.iconImage.setImageResource(R.drawable.ic_edit_radius);
        binding.seekBar.setOnSeekBarChangeListener(this);
        binding.seekBar.setMax(100);
        binding.progressText.setText("0");
        return binding.getRoot();
    }

    private float progressToRadius(int progress) {
        // Progress 50 gives (50 / 100) * 30 = 15.
        return (progress / 100f) * maxRadius;
    }

    private float radiusToProgress(float radius) {
        // Radius 7 gives 23.33, which loadFromWidget truncates to 23. Loading then saving without
        // a drag keeps the bean's radius, because code-set progress is not applied.
        return radius / maxRadius * 100;
    }

    @Override
    public void loadFromWidget(@NonNull TextEditStickerWidget widget) {
        TextBean bean = widget.getTextBean();
        int color = bean.getShadowColor();
        // Transparent clears the highlight. Otherwise the first exact palette match is selected,
        // and with no match the previous highlight stays.
        if (color != Color.TRANSPARENT) {
            for (int i = 0; i < AdjustColorSelectorView.COLOR_PALETTE.length; i++) {
                if (AdjustColorSelectorView.COLOR_PALETTE[i] == color) {
                    binding.colorSelector.setChooseNum(i);
                    break;
                }
            }
        } else {
            binding.colorSelector.clearSelection();
        }

        // fromUser is false here, so only the label changes.
        binding.seekBar.setProgress((int) radiusToProgress(bean.getShadowRadius()));
    }

    @Override
    public void applyToWidget(@NonNull TextEditStickerWidget widget) {
        if (widget.getTextBean() == null) {
            return;
        }

        widget.setShadowColor(widget.getTextBean().getShadowColor());
        // Applies the bean's color and radius to the widget without using the view.
        widget.setShadowRadius(widget.getTextBean().getShadowRadius());

    }

    public void onShadowColorChosen(@ColorInt int color) {
        if (widget == null) {
            return;
        }
        // The event is sent only when a widget is set, unlike in BackgroundColorPanel.
        StatisticsTools.uploadEventField("c000_edit_text_style_shadowcolor",
                ColorUtils.toHexString(color));
        widget.getTextBean().setShadowColor(color);
        widget.setShadowColor(color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label and the radius change only while a widget is set, and the radius only on user
        // input. The widget and the bean get the same radius.
        if (widget != null) {
            if (fromUser) {
                widget.setShadowRadius(progressToRadius(progress));
            }
            binding.progressText.setText(String.valueOf(progress));
            if (fromUser) {
                widget.getTextBean().setShadowRadius(progressToRadius(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports the raw progress (0..100), not the radius in pixels.
        StatisticsTools.uploadEventField("c000_edit_text_style_shadowblur",
                String.valueOf(String.valueOf(seekBar.getProgress())));
    }
}
