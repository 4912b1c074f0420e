/*
 * Provides a confirm/cancel dialog shell: the constructor inflates a shared layout, lets a
 * subclass fill the content area through initContent, then routes button and window taps to
 * onClick. A click records whether the user confirmed, notifies the ConfirmListener and dismisses
 * when autoDismiss is on; onDismiss then hands that flag to the DismissCallback and clears it.
 * Because initContent runs inside the superclass constructor, subclass field initializers have not
 * yet run when it is called.
 */
package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.master.R;

public abstract class CommonConfirmDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * When true, confirm and cancel clicks dismiss the dialog after the listener is notified; it
     * is set true in the constructor and not changed in this class.
     */
    protected boolean autoDismiss;
    protected TextView cancelButton;
    protected RelativeLayout contentView;
    /**
     * Set true only by the confirm button; onDismiss reads it and then resets it, so each showing
     * starts unconfirmed.
     */
    protected boolean confirmed;
    protected TextView confirmButton;
    protected View dividerView;
    protected ConfirmListener listener;
    protected RelativeLayout rootLayout;
    protected TextView titleView;
    protected DismissCallback dismissCallback;
    private View windowView;
    /**
     * Holds the constructor's clickable flag, which also goes to BaseDialog as
     * cancelOnTouchOutside, so one flag governs both ways of dismissing by tapping outside the
     * buttons.
     */
    private boolean windowClickable;

    public CommonConfirmDialog(Activity activity) {
        this(activity, true);
    }

    /**
     * initView runs last so confirmed, autoDismiss and windowClickable are set before any view is
     * wired or any subclass hook runs.
     */
    public CommonConfirmDialog(Activity activity, boolean clickable) {
        super(activity, R.style.dialog_theme_without_animation, clickable);
        this.confirmed = false;
        this.autoDismiss = true;
        this.windowClickable = false;
        this.windowClickable = clickable;
        initView(activity);
    }

    protected abstract void initContent(RelativeLayout relativeLayout);

    protected void initView(Activity activity) {
        setContentView(R.layout.dialog_common_confirm_layout);
        this.windowView = findViewById(R.id.confirm_common_dialog_window);
        this.titleView = (TextView) findViewById(R.id.confirm_common_dialog_title);
        this.dividerView = findViewById(R.id.confirm_common_dialog_divider);
        this.confirmButton = (TextView) findViewById(R.id.confirm_common_dialog_confirm);
        this.cancelButton = (TextView) findViewById(R.id.confirm_common_dialog_cancel);
        this.contentView = (RelativeLayout) findViewById(R.id.confirm_common_dialog_content_view);
        this.rootLayout = (RelativeLayout) findViewById(R.id.confirm_common_dialog_layout);
        // Runs before setCancelText below, so a cancel label set inside initContent is replaced
        // with the default cancel string.
        initContent(this.contentView);
        setOnDismissListener(this);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        if (this.windowClickable) {
            // Registered only when clickable; otherwise taps on the window view are not routed to
            // onClick.
            this.windowView.setOnClickListener(this);
        }
        // Taps on the root layout reach onClick, which has no branch for it, so they have no
        // effect.
        this.rootLayout.setOnClickListener(this);
        setCancelText(R.string.cancel);
        // The dialog window fills the available area in both directions.
        setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    
    public void hideCancelButton() {
        this.cancelButton.setVisibility(View.GONE);
    }

    
    /**
     * Does nothing if the cancel view was not found in the layout.
     */
    public void setCancelText(int cancelTextId) {
        if (this.cancelButton != null) {
            this.cancelButton.setText(getString(cancelTextId));
        }
    }

    
    public void setCancelText(String cancelText) {
        this.cancelButton.setText(cancelText);
    }

    
    public void setConfirmText(int confirmTextId) {
        if (this.confirmButton != null) {
            this.confirmButton.setText(getString(confirmTextId));
        }
    }

    
    public void setConfirmText(String text) {
        this.confirmButton.setText(text);
    }

    
    public void setConfirmTextColor(int color) {
        this.confirmButton.setTextColor(color);
    }

    
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.listener = confirmListener;
    }

    public ConfirmListener getConfirmListener() {
        return listener;
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    
    public void setTitleText(int titleTextId) {
        this.titleView.setText(getString(titleTextId));
    }

    
    public void setTitleText(String title) {
        this.titleView.setText(title);
    }

    
    /**
     * Calls the listener's onBack after the base back handling. Since confirmed is not set here,
     * the DismissCallback receives false if this closes the dialog.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.listener != null) {
            this.listener.onBack();
        }
    }

    
    /**
     * Views are matched by reference. Example: a confirm tap with autoDismiss true sets confirmed,
     * calls onConfirm, dismisses, and onDismiss then passes true to the callback. A window tap
     * calls no listener method and always dismisses, reporting false.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(this.confirmButton)) {
            this.confirmed = true;
            if (this.listener != null) {
                this.listener.onConfirm();
            }
            if (this.autoDismiss) {
                dismiss();
            }
        } else if (v.equals(this.cancelButton)) {
            this.confirmed = false;
            if (this.listener != null) {
                this.listener.onCancel();
            }
            if (this.autoDismiss) {
                dismiss();
            }
        } else if (v.equals(this.windowView) && this.windowClickable) {
            this.confirmed = false;
            dismiss();
        }
    }

    
    /**
     * The callback reads confirmed before it is cleared; clearing afterwards stops a re-shown
     * dialog from reporting the earlier result.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dismissCallback != null) {
            this.dismissCallback.onResult(this.confirmed);
        }
        this.confirmed = false;
    }

    
    /**
     * Does nothing when the owning activity is null or already destroyed, so the dialog is not
     * shown over a finished activity.
     */
    @Override
    public void show() {
        if (this.activity != null && !this.activity.isDestroyed()) {
            super.show();
        }
    }

    /**
     * onBack comes from a back press, onCancel from the cancel button, onConfirm from the confirm
     * button; a window tap triggers none of them.
     */
    public interface ConfirmListener {
        void onBack();

        void onCancel();

        void onConfirm();
    }

    /**
     * Receives the confirmed flag once for each dismissal, however the dialog was closed.
     */
    public interface DismissCallback {
        void onResult(boolean confirmed);
    }
}
