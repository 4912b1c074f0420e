/*
 * Checks whether one runtime permission is held and reports the result through at most one of two
 * abstract callbacks. It never shows the system permission prompt itself. On Android 6.0 and above
 * it defers to PermissionUtils.isPermissionGranted. From 4.4 up to 6.0 it queries
 * AppOpsManager.checkOp through reflection, and below 4.4 it reports the permission as granted.
 * Subclasses set the permission string through the package-private constructor.
 */
package com.video.master.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class PermissionRequest {

	private Activity activity;

	private String permission;

	private int permissionHash;


	PermissionRequest(Activity activity, String permission) {
		this.activity = activity;
		this.permission = permission;
		this.permissionHash = permission.hashCode();
	}

	public void request() {
		// If the permission string's hashCode is 0, request returns without calling either
		// callback.
		if (this.permissionHash != 0) {
			//获取系统版本号
			int osVersion = Build.VERSION.SDK_INT;
			if (osVersion >= Build.VERSION_CODES.M) {//兼容6.0以上的权限
				if (PermissionUtils.isPermissionGranted(activity, permission)) {
					onPermissionGranted();
				} else {
					// The rationale flag is passed unchanged to onPermissionDenied as hasNext.
					boolean hasNext = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
					onPermissionDenied(hasNext, permission);
				}
			} else if (osVersion >= Build.VERSION_CODES.KITKAT) {//兼容4.4以上6.0以下的权限
				AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
				if (appOpsManager != null) {
					try {
						// 去掉"android.permission."前缀
						String temp = permission.substring(19, permission.length());

						// Android 6.0以下使用OP_CAMERA这类常量来检查
						Field opCameraField = AppOpsManager.class.getField("OP_" + temp);
						int opValue = (int) opCameraField.get(appOpsManager);

						//调用checkOp反射判断是否被限制
						Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);

						//这里传入的uid为自己应用的uid,package为自己的包名，mode为返回值
						int mode = (int) method.invoke(appOpsManager, opValue, Binder.getCallingUid(),
							activity.getPackageName());
						// Only MODE_ALLOWED counts as granted; every other mode reports a denial
						// with hasNext set to true.
						switch (mode) {
							case AppOpsManager.MODE_ALLOWED:
								// 已授权
								onPermissionGranted();
								break;
							default:
								//被禁止
								onPermissionDenied(true, permission);
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						onPermissionGranted();
					}
				} else {
					onPermissionGranted();
				}
			} else {
				onPermissionGranted();
			}
		}


	}

	public abstract void onPermissionGranted();

	public abstract void onPermissionDenied(boolean hasNext, String permission);

}
