/*
 * Specializes the shared confirmation dialog with a layout whose message text is white and whose
 * root is inset from both sides. The inflated message view is kept so callers can later change its
 * text and gravity.
 */
package com.video.master.function.shot.supershot;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.video.master.R;
import com.video.master.common.ui.dialog.CommonConfirmDialog;

public class SuperShotConfirmDialog extends CommonConfirmDialog {
    private TextView messageView;

    public SuperShotConfirmDialog(Activity activity, boolean clickable) {
        super(activity, clickable);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        // Margins on FrameLayout params are in pixels, so this inset is 420 px per side at any
        // screen density.
        params.leftMargin = 420;
        params.rightMargin = 420;
        rootLayout.setLayoutParams(params);
    }

    @Override
    protected void initContent(RelativeLayout container) {
        LayoutInflater.from(activity)
                .inflate(R.layout.dialog_confirm_layout_1, container, true);
        messageView = findViewById(R.id.confirm_dialog_1_text);
        messageView.setTextColor(ContextCompat.getColor(activity, R.color.white));
    }

    /**
     * messageView is assigned only in initContent, so these setters need that to have run first.
     */
    public void setTextGravity(int gravity){
        messageView.setGravity(gravity);
    }

    public void setMessageRes(int id) {
        messageView.setText(id);
    }
}
