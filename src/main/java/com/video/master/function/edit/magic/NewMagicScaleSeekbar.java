/*
 * Compound view that inflates a layout holding a seek bar and a label showing the current scale.
 * setSeekbarProgressListener installs the seek bar's change listener: each change updates the
 * label and then forwards that change, and touch start and stop, to the stored listener. The label
 * is therefore not updated until that method has been called once.
 */
package com.video.master.function.edit.magic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.video.master.R;

import java.text.DecimalFormat;

public class NewMagicScaleSeekbar extends ConstraintLayout {

    private AppCompatSeekBar seekBar;
    private Context context;
    private TextView valueTextView;
    /**
     * One decimal digit, so 1.8077 is shown as "1.8".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public interface ScaleProgressListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch(SeekBar seekBar);
        void onStopTrackingTouch(SeekBar seekBar);
    }

    private ScaleProgressListener progressListener;

    public NewMagicScaleSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void initView() {
        View view = inflate(context, R.layout.new_magic_scale_seekbar, this);
        valueTextView = view.findViewById(R.id.magic_scale_textview);
        seekBar = view.findViewById(R.id.magic_scale_seekbar);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setSeekbarProgressListener(ScaleProgressListener progressListener) {
        this.progressListener = progressListener;
        // Installs the listener even when the argument is null, so the label keeps updating with
        // nothing forwarded; a later call replaces the stored listener.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to the shown value: 0 shows 0.2, and 100 gives 100/62.2 + 0.2 ≈
                // 1.81, shown as "1.8".
                valueTextView.setText(decimalFormat.format(progress / 62.2f + 0.2f));
                if(NewMagicScaleSeekbar.this.progressListener != null) {
                    NewMagicScaleSeekbar.this.progressListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(NewMagicScaleSeekbar.this.progressListener != null) {
                    NewMagicScaleSeekbar.this.progressListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(NewMagicScaleSeekbar.this.progressListener != null) {
                    NewMagicScaleSeekbar.this.progressListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }
}
