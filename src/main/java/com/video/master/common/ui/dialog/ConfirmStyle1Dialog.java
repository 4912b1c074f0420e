/*
 * Builds a confirm dialog whose content area holds two message views. The one-argument constructor
 * turns on both outside-touch cancel and window-tap dismissal. message2View is protected and has
 * no setter here.
 */
package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.master.R;

public class ConfirmStyle1Dialog extends CommonConfirmDialog {
	protected TextView message1View;
	protected TextView message2View;
	protected ViewGroup messageGroup;

	public ConfirmStyle1Dialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void initContent(RelativeLayout container) {
		// With attachToRoot true, inflate returns container itself, so messageGroup is the content
		// RelativeLayout and the lookups search the newly added children.
		this.messageGroup = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.dialog_confirm_style1_layout, container, true);
		this.message1View = (TextView) this.messageGroup.findViewById(R.id.confirm_dialog_style1_message1);
		this.message2View = (TextView) this.messageGroup.findViewById(R.id.confirm_dialog_style1_message2);
	}

	
	public void setMessage1Text(String messageText) {
		this.message1View.setText(messageText);
	}
}
