package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.video.master.R;

/**
 * Base for the app's dialogs. It keeps the owning activity so subclasses can look up strings and
 * check the activity's state.
 */
public abstract class BaseDialog extends Dialog {
    protected Activity activity;

    public BaseDialog(Activity mActivity) {
        this(mActivity, false);
    }

    protected String getString2(int i) {
        return this.activity.getString(i);
    }

    public void setLayoutSize(int w, int h) {
        getWindow().setLayout(w, h);
    }

    public BaseDialog(Activity mActivity, boolean z) {
        this(mActivity, R.style.base_dialog_theme, z);
    }

    /**
     * Every constructor ends here. z decides whether a touch outside the window cancels the
     * dialog.
     */
    public BaseDialog(Activity mActivity, int i, boolean z) {
        super(mActivity, i);
        this.activity = mActivity;
        setCanceledOnTouchOutside(z);
    }
}
