/*
 * A full-size overlay that shows operation progress, a percentage, a cancel button and a tip.
 * setProgess takes a fraction from 0 to 1 and always updates the views on the main thread. The
 * first update fades the cancel button in. Once 5 s have passed since construction and progress is
 * still below 0.25, the tip appears and a total-time estimate in seconds is taken. Cancel removes
 * the overlay and then calls the cancel listener.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.video.master.R;
import com.video.master.application.ThreadUtils;

public class PrefromProgressView extends ConstraintLayout {

    private View progressView;

    private View tipView;

    private ProgressBar progressBar;

    private TextView percentageText;

    private View cancelButton;

    private CancelListener cancelListener;

    private long startTime = 0;

    private float assumeTime = 0;

    public PrefromProgressView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(context.getResources().getColor(R.color.trans));
        // Only this constructor inflates the layout and binds the views. The AttributeSet
        // constructors below only call super.
        progressView = LayoutInflater.from(context).inflate(R.layout.edit_main_preform_layout, this, true);
        progressBar = progressView.findViewById(R.id.preform_progress);
        cancelButton = progressView.findViewById(R.id.preform_cancel);
        percentageText = progressView.findViewById(R.id.preform_percentage);
        percentageText.setText("0%");
        tipView = progressView.findViewById(R.id.preform_tip);
        // The empty listener makes the overlay clickable, so taps are consumed and do not reach
        // the views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(PrefromProgressView.this);
                // This call has no null check, so setCancel must be called before the button can
                // be tapped.
                cancelListener.onCancel("1");
            }
        });
        // The 5 s window in setProgess counts from creation.
        startTime = System.currentTimeMillis();

    }

    /**
     * 预估耗时
     */
    public float getAssumeTime() {
        // Seconds. Falls back to 5 when no estimate was taken.
        return assumeTime == 0 ? 5 : assumeTime;
    }

    /**
     * 获取进度
     */
    public int getProgess() {
        // Returns the bar value on its 0 to 100 scale, not the 0 to 1 fraction that setProgess
        // takes.
        return progressBar.getProgress();
    }

    /**
     * 设置取消按钮监听
     */
    public void setCancel(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * 设置进度
     */
    public void setProgess(float progress) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Fades the button in over 200 ms only while it is GONE. Once it is visible, later
                // calls skip this step.
                if (cancelButton.getVisibility() == GONE) {
                    cancelButton.setAlpha(0f);
                    cancelButton.setVisibility(VISIBLE);
                    cancelButton.animate().alpha(1.0f).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                }
                progressBar.setProgress((int) (progress * 100f));
                // Example: 0.537 gives a bar value of 53 and the text "53%".
                percentageText.setText((int) Math.floor(progress * 100f) + "%");
                // Example: 6000 ms at progress 0.2 gives 6000 / 1000 / 0.2 = 30 s. The estimate is
                // refreshed on each call in this state. At progress 0 the tip shows but no
                // estimate is taken. Once shown, the tip stays visible.
                if (System.currentTimeMillis() - startTime >= 5000
                        && progress < 0.25f) {
                    if (progress > 0) {
                        assumeTime = (System.currentTimeMillis() - startTime) / 1000f / progress;
                    }
                    tipView.setVisibility(VISIBLE);
                }
            }
        });
    }

    public PrefromProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefromProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface CancelListener {

        void onCancel(String info);
    }
}
