/*
 * Sets the text sticker's opacity with a 0..100 seek bar and shows the percentage next to it. Only
 * changes made by the user reach the widget and its TextBean. Changes made by code, from
 * createView or loadFromWidget, update only the label. The final value is reported to statistics
 * when the drag ends.
 */
package com.video.master.function.edit.textstyle;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.video.master.R;
import com.video.master.databinding.ItemVideoTextAlphaEditorBinding;
import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.statistics.StatisticsTools;

@SuppressLint("SetTextI18n")
public class AlphaPanel extends EditorPanel implements SeekBar.OnSeekBarChangeListener {
    private ItemVideoTextAlphaEditorBinding binding;

    public AlphaPanel(VideoEditTextFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public View createView() {
        if (binding != null) {
            return binding.getRoot();
        }
        binding = ItemVideoTextAlphaEditorBinding.inflate(LayoutInflater.from(context));
        binding.seekBar.setOnSeekBarChangeListener(this);
        binding.seekBar.setMax(100);
        // The listener is already attached, so this also runs onProgressChanged, which only
        // updates the label: progress set from code is not applied to the widget or its bean.
        binding.seekBar.setProgress(100);
        binding.progressText.setText("100%");
        return binding.getRoot();
    }

    @Override
    public void loadFromWidget(@NonNull TextEditStickerWidget widget) {
        // Scales the bean's 0..1 alpha to a percent and truncates it. For example, 0.5 becomes 50.
        // The listener only updates the label here, because fromUser is false.
        int alpha = (int) (widget.getTextBean().getAlpha() * 100);
        binding.seekBar.setProgress(alpha);
    }

    @Override
    public void applyToWidget(@NonNull TextEditStickerWidget widget) {
        if (widget.getTextBean() == null) {
            return;
        }
        widget.setContentAlpha(widget.getTextBean().getAlpha());
    }

    /**
     * Writes the bean first, then the widget, so both hold the same alpha.
     */
    public void applyAlpha(@FloatRange(from = 0, to = 1) float alpha) {
        if (widget == null) {
            return;
        }
        widget.getTextBean().setAlpha(alpha);
        widget.setContentAlpha(alpha);
    }

    @Override
    public int getTitleResId() {
        return R.string.video_text_edit_alpha;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every change. The alpha applies only on user input, for example
        // progress 37 gives 0.37.
        binding.progressText.setText(progress + "%");
        if (fromUser) {
            applyAlpha(progress / 100.f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //c000_edit_text_style_opacity
        StatisticsTools.uploadEventField("c000_edit_text_style_opacity",
                String.valueOf(seekBar.getProgress()));
    }
}
