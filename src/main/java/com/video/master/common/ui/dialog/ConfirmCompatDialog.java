/*
 * Shows a single-message confirm dialog that, below API 23, hides the confirm button so cancel is
 * the only choice. On every dismissal it reports the confirmed flag to PermissionStatistics and
 * then lets the base class pass it to the DismissCallback and reset it.
 */
package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.common.ui.AutofitTextView.AutofitTextView;
import com.video.master.permission.PermissionStatistics;

public class ConfirmCompatDialog extends CommonConfirmDialog {
	private TextView messageView;

	public ConfirmCompatDialog(Activity activity, boolean clickable) {
		super(activity, clickable);
	}

	@Override
	protected void initContent(RelativeLayout container) {
		// Below API 23 (M) the confirm button is hidden through the content area's parent, so on
		// those devices confirmed can only end up false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			((ViewGroup) container.getParent()).findViewById(R.id.confirm_common_dialog_confirm).setVisibility(View.GONE);
			AutofitTextView cancelButton = (AutofitTextView) ((ViewGroup) container.getParent()).findViewById(R.id.confirm_common_dialog_cancel);
		}
		LayoutInflater.from(this.activity).inflate(R.layout.dialog_confirm_layout_1, container, true);
		this.messageView = (TextView) findViewById(R.id.confirm_dialog_1_text);
	}

	
	public void setMessageGravity(int gravity) {
		this.messageView.setGravity(gravity);
	}

	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Must run before super.onDismiss, which clears confirmed; in the reverse order the
		// statistic would always receive false.
		PermissionStatistics.uploadCameraAccess(this.confirmed);
		super.onDismiss(dialog);
	}

	
	public void setMessageText(int messageTextId) {
		this.messageView.setText(messageTextId);
	}
}
