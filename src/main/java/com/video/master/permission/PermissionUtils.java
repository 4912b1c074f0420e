/*
 * Provides helpers around runtime permissions: checking whether a permission is held, opening this
 * app's system settings page, and showing one confirm dialog that sends the user there. The dialog
 * is held in a static field, and each new call dismisses the previous one so only one is on screen
 * at a time. A lifecycle callback drops the reference once the activity that showed the dialog is
 * destroyed. The camera and audio request codes tag the settings launch and also choose the
 * dialog's title.
 */
package com.video.master.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.video.master.R;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.ConfirmCompatDialog;
import com.video.master.utils.RomUtils;

import java.lang.ref.WeakReference;

public class PermissionUtils {
    /**
     * These codes choose the dialog title in showPermissionDialog; any other code leaves the title
     * unset.
     */
    public static final int cameraRequestCode = 28304;
    public static final int audioRequestCode = 28305;

    /**
     * Only touched on the UI thread, inside showPermissionDialog's runnable and the lifecycle
     * callback it registers.
     */
    private static ConfirmCompatDialog dialog;

    public static boolean permissionRequested = false;
    public static boolean settingsLaunched = false;
    /**
     * 是否有权限
     */
    /**
     * The storage permissions asked for together (reading and writing shared storage).
     */
    public static String[] getStoragePermissions() {
        // A new array is built on each call, so a caller may change it without affecting other
        // callers.
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // If the package lookup fails the target is 0, which takes the PermissionChecker branch;
        // that branch also reflects app-op state, which matters for apps targeting below 6.0.
        int targetSdkVersion = getTargetSdkVersion(context);
        boolean isGranted;
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            isGranted = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
        return isGranted;
    }

    public static int getTargetSdkVersion(Context context) {
        // Stays 0 if the package info cannot be read.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        if (activity == null) return;
        Intent intent;
        // Every branch opens the system app-details screen; the package URI set below points that
        // screen at this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else if (RomUtils.isFirstVendorRom()) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else if (RomUtils.isSecondVendorRom()) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else if (RomUtils.isThirdVendorRom()) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else if (RomUtils.isFourthVendorRom()) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else if (RomUtils.isFifthVendorRom()) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The result comes back to the activity's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
        settingsLaunched = true;
    }

    public static void showPermissionDialog(Activity activity, CommonConfirmDialog.DismissCallback callback, int requestCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The old dialog's callback is cleared first so its dismissal does not fire a
                // callback meant for the earlier request.
                if (dialog != null) {
                    dialog.setDismissCallback(null);
                    dialog.hide();
                    dialog.dismiss();
                    dialog = null;
                }
                WeakReference<Activity> weakReference = new WeakReference<>(activity);
                dialog = new ConfirmCompatDialog(weakReference.get(), true);
                dialog.setDismissCallback(callback);
                dialog.setMessageGravity(Gravity.CENTER);
                // Below 6.0 the cancel button shows the permission-ok text; otherwise it shows the
                // plain cancel text.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    dialog.setCancelText(R.string.dialog_permission_ok);
                } else {
                    dialog.setCancelText(R.string.cancel);
                }
                dialog.setConfirmText(R.string.dialog_permission_setting);

                if (requestCode == cameraRequestCode) {
                    dialog.setTitleText(R.string.dialog_camera_permission_title);
                } else if (requestCode == audioRequestCode) {
                    dialog.setTitleText(R.string.dialog_audio_permission_title);
                }
                dialog.setMessageText(R.string.dialog_permission_content);
                dialog.show();
                // Captured so the destroy hook can tell whether the static field still holds this
                // dialog.
                final ConfirmCompatDialog shown = dialog;
                final Application application = activity.getApplication();
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                    }

                    @Override
                    public void onActivityResumed(Activity a) {
                    }

                    @Override
                    public void onActivityPaused(Activity a) {
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity a) {
                        // Events from other activities are ignored.
                        if (a != activity) return;
                        // The field is cleared only if no newer dialog has replaced it. The dialog
                        // itself is not dismissed here, and the callback unregisters itself so it
                        // acts only once.
                        if (dialog == shown) {
                            dialog = null;
                        }
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                });
            }
        });
    }


}
