/*
 * Requests the runtime permissions the SuperPowerStoreActivity shooting feature needs, in a fixed
 * chain: camera (code 1003), then audio (1004), then storage (1002). requestAllPermissions asks
 * for the first missing one and returns true only when all three are already held. The activity
 * must forward its onRequestPermissionsResult here. That handler requests the next missing
 * permission, calls startSuperShot once all are held, or shows PermissionDeniedDialog, and uploads
 * statistics for each answer. detach clears the activity. Every check and request dereferences it
 * with !!, so none of them may run afterwards.
 */
package com.video.master.function.superpower

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.video.master.permission.PermissionStatistics
import com.video.master.permission.PermissionUtils
import com.video.master.permission.dialog.PermissionDeniedDialog
import com.video.master.utils.log.DebugLog

/**
 * SuperPowerPermissionHelper - 超级能力页权限管理辅助类
 * 
 * 职责:
 * - 管理相机、音频、存储权限
 * - 权限申请逻辑
 * - 权限对话框显示
 * - 权限结果处理
 */
class SuperPowerPermissionHelper(activity: SuperPowerStoreActivity) {
    
    companion object {
        /**
         * Above Android 10 (API 29) only read access is requested; on API 29 and below, write
         * access is requested too under the same code.
         */
        private val REQUIRED_PERMISSIONS = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }
    
    private var activity: SuperPowerStoreActivity? = activity
    
    /**
     * 检查所有权限（相机、音频、存储）
     */
    private fun hasAllPermissions(): Boolean {
        // Storage counts as held based on READ_EXTERNAL_STORAGE alone, even when
        // WRITE_EXTERNAL_STORAGE is also requested.
        return hasCameraPermission() && hasAudioPermission() && hasStoragePermission()
    }
    
    /**
     * 检查相机权限
     */
    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            activity!!, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * 检查音频权限
     */
    private fun hasAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            activity!!, Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * 检查存储权限
     */
    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            activity!!, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * 请求相机权限
     */
    private fun requestCameraPermission(): Boolean {
        // Returns true only when the permission is already granted. When it launches a request it
        // returns false, and the answer arrives later in onRequestPermissionsResult under 1003.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(Manifest.permission.CAMERA),
                1003
            )
            return false
        }
        return true
    }
    
    /**
     * 请求音频权限
     */
    private fun requestAudioPermission(): Boolean {
        if (!hasAudioPermission()) {
            // Same pattern as the camera request, with code 1004.
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                1004
            )
            return false
        }
        return true
    }
    
    /**
     * 请求存储权限
     */
    private fun requestStoragePermission(isParts: Boolean, isVideo: Boolean): Boolean {
        if (!hasStoragePermission()) {
            // Asks for the whole REQUIRED_PERMISSIONS array under 1002, although only the read
            // permission is checked.
            ActivityCompat.requestPermissions(
                activity!!,
                REQUIRED_PERMISSIONS,
                1002
            )
            return false
        }
        return true
    }
    
    /**
     * 显示权限对话框
     */
    private fun showPermissionDialog(showSettings: Boolean) {
        val dialog = PermissionDeniedDialog(activity!!, false, showSettings)
        // The callback holds the helper rather than the activity, so a settings tap uses whichever
        // activity is attached at that moment.
        dialog.setCallback(DialogCallback(dialog, this))
        dialog.show()
    }
    
    /**
     * 权限对话框回调
     */
    private class DialogCallback(
        private val dialog: PermissionDeniedDialog,
        private val helper: SuperPowerPermissionHelper
    ) : PermissionDeniedDialog.PermissionCallback {
        
        override fun onSettingClick() {
            // Opens the app's settings with 8888 as the request code, then closes the dialog.
            PermissionUtils.openAppSettings(helper.activity, 8888)
            dialog.dismiss()
        }
        
        override fun onCancel() {
            dialog.dismiss()
        }
    }
    
    /**
     * 请求所有权限（公开方法）
     * @return true表示所有权限已授予
     */
    fun requestAllPermissions(): Boolean {
        // The && short-circuits, so each call starts at most one system request. For example, with
        // camera held and audio missing, 1004 is requested, false is returned and storage is not
        // checked.
        return requestCameraPermission() && requestAudioPermission() && 
               requestStoragePermission(false, false)
    }
    
    /**
     * 权限请求结果处理
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray?) {
        // Request codes other than these three are ignored.
        when (requestCode) {
            1003 -> {
                // Only the first result is read, and a null or empty array counts as a denial.
                if (grantResults != null && grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.debug("RequestPermit", "相机权限申请成功")
                    
                    if (hasAllPermissions()) {
                        activity!!.startSuperShot()
                    } else {
                        // Requests audio if it is missing and then waits for 1004. Storage is
                        // checked only when audio is already held.
                        if (requestAudioPermission()) {
                            if (requestStoragePermission(false, false)) {
                                showPermissionDialog(false)
                            }
                        }
                    }
                    
                    // The first argument uses the same numbering as uploadFirstPermissionGrant: 2
                    // camera, 3 audio, 1 storage. The second is "1" on a grant and "2" on a
                    // denial.
                    PermissionStatistics.uploadPermissionAsk("2", "1", "3")
                    PermissionStatistics.uploadFirstPermissionGrant(2)
                } else {
                    // Camera was denied, but the chain still asks for audio and then storage. If
                    // both are already held, the dialog appears at once.
                    if (requestAudioPermission()) {
                        if (requestStoragePermission(false, false)) {
                            showPermissionDialog(false)
                        }
                    }
                    
                    PermissionStatistics.uploadPermissionAsk("2", "2", "3")
                }
            }

            1004 -> {
                if (grantResults != null && grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.debug("RequestPermit", "录音权限申请成功")
                    
                    if (hasAllPermissions()) {
                        activity!!.startSuperShot()
                    } else {
                        // When storage is missing, the request starts and the chain waits for
                        // 1002. When storage is held, camera must be the missing one, so the
                        // dialog is shown.
                        if (!hasStoragePermission()) {
                            if (requestStoragePermission(false, false)) {
                                showPermissionDialog(false)
                            }
                        } else {
                            showPermissionDialog(false)
                        }
                    }
                    
                    PermissionStatistics.uploadPermissionAsk("3", "1", "3")
                    PermissionStatistics.uploadFirstPermissionGrant(3)
                } else {
                    // Audio was denied, but storage is still requested if it is missing. If
                    // storage is already held, the dialog appears immediately.
                    if (requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }
                    
                    PermissionStatistics.uploadPermissionAsk("3", "2", "3")
                }
            }

            1002 -> {
                // When two storage permissions were requested, only the read result at index 0
                // decides this branch.
                if (grantResults != null && grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.debug("RequestPermit", "文件读写权限申请成功")
                    
                    if (hasAllPermissions()) {
                        activity!!.startSuperShot()
                    } else {
                        // Storage is now held but camera or audio is still missing, so the dialog
                        // is shown instead of another request.
                        showPermissionDialog(false)
                    }
                    
                    PermissionStatistics.uploadPermissionAsk("1", "1", "3")
                    PermissionStatistics.uploadFirstPermissionGrant(1)
                } else {
                    showPermissionDialog(false)
                    
                    PermissionStatistics.uploadPermissionAsk("1", "2", "3")
                }
            }
        }
    }

    /**
     * 上报权限状态
     */
    fun reportPermissionStatus() {
        // Reports the permissions already held without requesting any, using the numbering 1
        // storage, 2 camera, 3 audio.
        if (hasCameraPermission()) {
            PermissionStatistics.uploadFirstPermissionGrant(2)
        }
        
        if (hasAudioPermission()) {
            PermissionStatistics.uploadFirstPermissionGrant(3)
        }
        
        if (hasStoragePermission()) {
            PermissionStatistics.uploadFirstPermissionGrant(1)
        }
    }
    
    /**
     * 移除引用
     */
    fun detach() {
        activity = null
    }
}
