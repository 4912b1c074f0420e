/*
 * Wraps Dialog so it keeps the owning Activity for string lookups and window sizing. Its
 * constructors all lead to the three-argument one, which applies the theme. The one-argument form
 * uses the base dialog theme, and a touch outside the window does not cancel it.
 */
package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.video.master.R;

public abstract class BaseDialog extends Dialog {
    protected Activity activity;

    public BaseDialog(Activity mActivity) {
        this(mActivity, false);
    }

    /**
     * Resolves the string through the stored Activity, so it works only after the last constructor
     * has assigned activity.
     */
    protected String getString(int resId) {
        return this.activity.getString(resId);
    }

    /**
     * Sizes the dialog's window; callers may pass pixel sizes or LayoutParams constants such as
     * MATCH_PARENT.
     */
    public void setLayoutSize(int w, int h) {
        getWindow().setLayout(w, h);
    }

    public BaseDialog(Activity mActivity, boolean cancelOnTouchOutside) {
        this(mActivity, R.style.base_dialog_theme, cancelOnTouchOutside);
    }

    /**
     * Every constructor ends here. cancelOnTouchOutside decides whether a touch outside the window
     * cancels the dialog.
     */
    public BaseDialog(Activity mActivity, int themeResId, boolean cancelOnTouchOutside) {
        super(mActivity, themeResId);
        this.activity = mActivity;
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
