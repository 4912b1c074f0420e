/*
 * Binds the request flow of PermissionRequest to the camera permission and leaves both outcome
 * callbacks to subclasses.
 */
package com.video.master.permission;

import android.Manifest;
import android.app.Activity;

public abstract class CameraPermission extends PermissionRequest {

	protected CameraPermission(Activity activity) {

		super(activity, Manifest.permission.CAMERA);

	}


}
