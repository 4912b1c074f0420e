/*
 * Binds the request flow of PermissionRequest to the record-audio permission and leaves both
 * outcome callbacks to subclasses.
 */
package com.video.master.permission;

import android.Manifest;
import android.app.Activity;

public abstract class AudioPermission extends PermissionRequest {

	protected AudioPermission(Activity activity) {
		super(activity, Manifest.permission.RECORD_AUDIO);

	}

}
