/*
 * Inflates a confirm and a cancel button into itself and forwards their clicks to one
 * OnItemChoiceListener.
 */
package com.video.master.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.video.master.R;

public class EditBottomLayout extends LinearLayout implements View.OnClickListener {

    private OnItemChoiceListener listener;


    public EditBottomLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the buttons become children of this layout and findViewById
        // reaches them right away.
        LayoutInflater.from(context).inflate(R.layout.edit_bottom_layout, this, true);
        findViewById(R.id.edit_confirm_button).setOnClickListener(this);
        findViewById(R.id.edit_cancel_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; with no listener set, both are ignored.
        int id = v.getId();
        if (id == R.id.edit_cancel_button) {
            if (listener != null) listener.onCancel();
        } else if (id == R.id.edit_confirm_button) {
            if (listener != null) listener.onConfirm();
        }
    }

    public interface OnItemChoiceListener {

        void onConfirm();

        void onCancel();

    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void setOnItemChoiceListener(OnItemChoiceListener listener) {
        this.listener = listener;
    }
}
