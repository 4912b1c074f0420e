/*
 * Fills the confirm dialog's content area with a single message view tinted white and exposes
 * setters for its text, gravity and visibility. The message view is assigned while the superclass
 * constructor runs, so the setters are usable once the dialog is built.
 */
package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.video.master.R;

public class Confirm1Dialog extends CommonConfirmDialog {
	private TextView messageView;

	public Confirm1Dialog(Activity activity, boolean clickable) {
		super(activity, clickable);
	}

	@Override
	protected void initContent(RelativeLayout container) {
		// attachToRoot is true, so the message layout becomes a child of container and the
		// dialog-wide findViewById below can reach its text view.
		LayoutInflater.from(this.activity).inflate(R.layout.dialog_confirm_layout_1, container, true);
		this.messageView = (TextView) findViewById(R.id.confirm_dialog_1_text);
		this.messageView.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
	}

	
	public void setMessageGravity(int gravity) {
		this.messageView.setGravity(gravity);
	}

	
	public void setMessageText(int messageId) {
		this.messageView.setText(messageId);
	}

	
	public void setMessageText(String messageText) {
		this.messageView.setText(messageText);
	}

	
	public void setMessageVisibility(int visibility) {
		this.messageView.setVisibility(visibility);
	}
}
