/*
 * Edits the letter spacing, line height and alignment of the current text sticker, using two seek
 * bars and six alignment buttons. Seek bar changes go through onProgressChanged to the spacing
 * handlers, and clicks go through onClick to onGravityChanged; each of these writes to both the
 * widget and its TextBean. The binding is built once in createView and reused, so loadFromWidget
 * needs createView to have run first. Statistics events are sent when a drag ends and when an
 * alignment is chosen.
 */
package com.video.master.function.edit.textstyle;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.video.master.R;
import com.video.master.databinding.ItemVideoTextAlignmentEditorBinding;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.statistics.StatisticsTools;

public class AlignmentPanel extends EditorPanel implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {
    private ItemVideoTextAlignmentEditorBinding binding;

    public AlignmentPanel(VideoEditTextFragment fragment) {
        super(fragment);
    }

    @Override
    public int getTitleResId() {
        return R.string.video_text_edit_align;
    }

    /**
     * 将Seekbar的值转换到可用的progress值范围
     */
    private int progressToValue(int progress) {
        // Maps seek bar progress 0..1000 to a value from -10 to 100. For example, 500 gives
        // round(55 - 10) = 45, and 0 gives -10.
        return Math.round(progress * 11f / 100 - 10);
    }

    /**
     * 将用户设置的值转换为Seekbar可用的progress值
     */
    private int valueToProgress(int v) {
        // Inverse of progressToValue, with integer division that truncates. Value 0 gives 1000 /
        // 11 = 90, and progressToValue(90) = round(-0.1) = 0, so the round trip holds. Value 100
        // gives 1000.
        return 100 * (v + 10) / 11;
    }

    private int floatToProgress(float f) {
        // Scales the float spacing by 100 before mapping. For example, 0.05 becomes 5, which gives
        // 1500 / 11 = 136, and progressToValue(136) returns 5.
        return valueToProgress(Math.round(f * 100));
    }

    private float progressToFloat(int progress) {
        // The float spacing is the displayed value divided by 100. Progress 136 gives 5, which
        // gives 0.05.
        return progressToValue(progress) * 0.01f;
    }

    private void reportAlignment(int gravity) {
        int index;
        // Translates the gravity type from onGravityChanged into the index sent with the event.
        // Type 0 reports 2 and type 1 reports 1. Any type outside 0..5 also reports 1.
        switch (gravity) {
            case 0:
                index = 2;
                break;
            case 1:
                index = 1;
                break;
            case 2:
                index = 3;
                break;
            case 3:
                index = 5;
                break;
            case 4:
                index = 4;
                break;
            case 5:
                index = 6;
                break;
            default:
                index = 1;
                break;
        }
        StatisticsTools.uploadEventDetail("c000_edit_text_style_align", String.valueOf(index));
    }

    @NonNull
    @Override
    public View createView() {
        if (binding != null) {
            return binding.getRoot();
        }
        binding = ItemVideoTextAlignmentEditorBinding.inflate(LayoutInflater.from(context));
        // A maximum of 1000 lets the two mappings cover the full value range of -10..100.
        binding.letterSeekBar.setMax(1000);
        binding.paraSeekBar.setMax(1000);
        if (widget != null) {
            float contentLineHeight = widget.getContentLineHeight();
            // The line spacing bar always starts at the progress for value 0, which is 90,
            // whatever the widget's line height is. The "0" label below matches this.
            binding.paraSeekBar.setProgress(valueToProgress(0));
            binding.letterSeekBar.setProgress(floatToProgress(widget.getTextBean().getLetterSpace()));
            binding.letterProgressText.setText(String.valueOf(progressToValue(binding.letterSeekBar.getProgress())));
            binding.paraProgressText.setText("0");
            // Copies the widget's current content line height into the bean.
            widget.getTextBean().setLineHeight(contentLineHeight);
        }

        // Listeners are attached only after the initial setProgress calls. Because of this, those
        // calls do not run the spacing handlers and do not overwrite the widget.
        binding.letterSeekBar.setOnSeekBarChangeListener(this);
        binding.paraSeekBar.setOnSeekBarChangeListener(this);
        binding.horizonAlignCenter.setOnClickListener(this);
        binding.horizonAlignLeft.setOnClickListener(this);
        binding.horizonAlignRight.setOnClickListener(this);
        binding.verticalAlignCenter.setOnClickListener(this);
        binding.verticalAlignLeft.setOnClickListener(this);
        binding.verticalAlignRight.setOnClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void loadFromWidget(@NonNull TextEditStickerWidget widget) {
        TextBean bean = widget.getTextBean();
        // The listener is attached here, so a changed progress runs the spacing handler. The bean
        // then gets the value re-derived from the progress, rounded to 0.01 steps.
        binding.letterSeekBar.setProgress(floatToProgress(bean.getLetterSpace()));
        // The bean's line height is cast to int and treated as a value in the -10..100 scale.
        binding.paraSeekBar.setProgress(valueToProgress((int) bean.getLineHeight()));
    }

    @Override
    public void applyToWidget(@NonNull TextEditStickerWidget widget) {
        TextBean bean = widget.getTextBean();
        if (bean == null) {
            return;
        }
        // Pushes all four bean values onto the widget. No view state is needed, so this works
        // before createView.
        widget.setContentGravity(bean.getGravity());
        widget.setContentLetterSpace(bean.getLetterSpace());
        widget.setContentLineHeight(bean.getLineHeight());
        widget.setVertical(bean.isVertical());
    }

    public void onLetterSpaceChanged(int progress) {
        if (widget == null) {
            return;
        }
        int value = progressToValue(progress);
        // Progress 500 gives the label 45 and a letter spacing of 0.45.
        float letterSpace = progressToFloat(progress);
        binding.letterProgressText.setText(String.valueOf(value));
        widget.setContentLetterSpace(letterSpace);
        widget.getTextBean().setLetterSpace(letterSpace);
    }

    public void onLineSpaceChanged(int progress) {
        if (widget == null) {
            return;
        }
        int value = progressToValue(progress);
        binding.paraProgressText.setText(String.valueOf(value));
        // The line height is the unscaled integer value from -10 to 100, not divided by 100 like
        // the letter spacing.
        widget.setContentLineHeight(value);
        widget.getTextBean().setLineHeight(value);
    }

    public void onGravityChanged(int gravityType) {
        if (widget == null) {
            return;
        }
        // 3~5 为竖排
        widget.setVertical(gravityType > 2);
        widget.getTextBean().setVertical(gravityType > 2);

        // Types 0 and 3 both use CENTER. Types 4 and 5 use START and END without a vertical
        // component.
        switch (gravityType) {
            case 0:
                widget.setContentGravity(Gravity.CENTER);
                widget.getTextBean().setGravity(Gravity.CENTER);
                break;
            case 1:
                widget.setContentGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                widget.getTextBean().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                widget.setContentGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                widget.getTextBean().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            case 3:
                widget.setContentGravity(Gravity.CENTER);
                widget.getTextBean().setGravity(Gravity.CENTER);
                break;
            case 4:
                widget.setContentGravity(Gravity.START);
                widget.getTextBean().setGravity(Gravity.START);
                break;
            case 5:
                widget.setContentGravity(Gravity.END);
                widget.getTextBean().setGravity(Gravity.END);
                break;
        }

        reportAlignment(gravityType);

    }

    @Override
    public void onClick(View v) {
        // Starts at 0, so horizon_align_center and any unlisted view ID select type 0.
        int aligment = 0;
        switch (v.getId()) {
            case R.id.horizon_align_left:
                aligment = 1;
                break;
            case R.id.horizon_align_right:
                aligment = 2;
                break;
            case R.id.vertical_align_center:
                aligment = 3;
                break;
            case R.id.vertical_align_left:
                aligment = 4;
                break;
            case R.id.vertical_align_right:
                aligment = 5;
                break;
        }
        onGravityChanged(aligment);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == binding.letterSeekBar) {
            onLetterSpaceChanged(progress);
        } else if (seekBar == binding.paraSeekBar) {
            onLineSpaceChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Both events report the mapped value (-10..100), not the raw progress.
        int progress = seekBar.getProgress();
        if (seekBar == binding.letterSeekBar) {
            // c000_edit_text_style_alignwordspace
            StatisticsTools.uploadEventField("c000_edit_text_style_alignwordspace",
                    String.valueOf(progressToValue(progress)));
        } else if (seekBar == binding.paraSeekBar) {
            // c000_edit_text_style_alignlinespace
            StatisticsTools.uploadEventField("c000_edit_text_style_alignlinespace",
                    String.valueOf(progressToValue(progress)));
        }

    }
}
