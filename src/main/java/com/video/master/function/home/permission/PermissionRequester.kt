/*
 * Checks and requests camera, audio and storage runtime permissions, one system request at a time.
 * startRequest picks what to ask by requestFrom (0 storage on entry, 1 storage before a feature
 * click, 2 camera, audio and storage) and keeps the clicked view for 1 and 2. Each request helper
 * returns true when the permission is held, otherwise launches the system request and returns
 * false, so the host must forward the outcome to onRequestPermissionsResult. That handler asks for
 * the next missing permission, replays the pending click once all are granted, or shows a denied
 * dialog.
 */
package com.video.master.function.home.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.video.master.function.home.home2.HomeFunction2Activity
import com.video.master.permission.PermissionStatistics
import com.video.master.permission.PermissionUtils
import com.video.master.permission.dialog.PermissionDeniedDialog
import com.video.master.utils.log.DebugLog

/**
 * 权限请求工具类
 * 负责处理相机、录音、文件等权限的申请和结果处理
 */
class PermissionRequester(activity: Activity?) {
    private var activity: Activity? = null
    /**
     * View whose click started a mode 1 or 2 request; its click is replayed once the needed
     * permissions are granted.
     */
    private var pendingView: View? = null

    companion object {
        /**
         * Request codes for the single camera and audio requests; storage requests use 1000, 1001
         * or 1002, chosen in requestStoragePermission.
         */
        private const val KEY_CAMERA_PERMISS_RESULT = 1003
        private const val KEY_RECORD_PERMISS_RESULT = 1004
    }

    init {
        this.activity = activity
    }

    /**
     * 检查是否拥有所有必要权限
     */
    private val hasAllPermissions: Boolean
        get() = hasCameraPermission() && hasRecordAudioPermission() && hasStoragePermission()

    /**
     * 检查相机权限
     */
    private fun hasCameraPermission(): Boolean {
        return PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
    }

    /**
     * 检查录音权限
     */
    private fun hasRecordAudioPermission(): Boolean {
        return PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO)
    }

    /**
     * 检查存储权限
     */
    private fun hasStoragePermission(): Boolean {
        return PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * 请求相机权限
     */
    private fun requestCameraPermission(): Boolean {
        // Returns false right after launching because the outcome arrives later in
        // onRequestPermissionsResult under KEY_CAMERA_PERMISS_RESULT.
        return if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(Manifest.permission.CAMERA),
                KEY_CAMERA_PERMISS_RESULT
            )
            false
        } else {
            true
        }
    }

    /**
     * 请求录音权限
     */
    private fun requestRecordAudioPermission(): Boolean {
        return if (!hasRecordAudioPermission()) {
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                KEY_RECORD_PERMISS_RESULT
            )
            false
        } else {
            true
        }
    }

    /**
     * 请求存储权限
     */
    private fun requestStoragePermission(isHomeClick: Boolean, isPhotoFrameClick: Boolean): Boolean {
        return if (!hasStoragePermission()) {
            // Above API 29 only read access is asked; at 29 and below write access is requested
            // too, though the result handlers check only the first grant, which is read.
            val permission = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }

            ActivityCompat.requestPermissions(
                activity!!,
                permission,
                when {
                    // isHomeClick gives 1000, else isPhotoFrameClick gives 1001, else 1002;
                    // startRequest(2) passes false, false and gets 1002.
                    isHomeClick -> 1000
                    isPhotoFrameClick -> 1001
                    else -> 1002
                }
            )
            false
        } else {
            true
        }
    }

    /**
     * 显示权限被拒绝的提示对话框
     */
    private fun showPermissionDialog(isHomeClick: Boolean) {
        val dialog = PermissionDeniedDialog(activity!!, false, isHomeClick)
        dialog.setCallback(object : PermissionDeniedDialog.PermissionCallback {
            override fun onSettingClick() {
                // 跳转到应用设置页面
                PermissionUtils.openAppSettings(activity, 8888)
                dialog.dismiss()
            }

            override fun onCancel() {
                // 取消对话框
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * 开始权限请求流程
     */
    fun startRequest(requestFrom: Int, view: View?): Boolean {
        // Returns true only when everything the mode needs is already held, so the caller can go
        // ahead at once.
        return when (requestFrom) {
            // 刚进入首页时，申请文件读写权限
            0 -> requestStoragePermission(true, true)
            // 点击除超能界、相机外的功能，申请文件读写权限
            1 -> {
                pendingView = view
                requestStoragePermission(false, true)
            }
            // 需要申请相机、录音、文件读写权限
            2 -> {
                pendingView = view
                // && short-circuits, so only the first missing permission is requested now; with
                // camera granted and audio missing, the audio request launches, false is returned
                // and storage waits for the audio result.
                var granted = requestCameraPermission()
                granted = granted && requestRecordAudioPermission()
                granted && requestStoragePermission(false, false)
            }
            else -> false
        }
    }

    /**
     * 检查权限是否已满足（不弹出提示）
     */
    fun checkPermission(requestFrom: Int): Boolean {
        // Same grouping as startRequest but never requests; modes 0 and 1 need storage alone.
        return when (requestFrom) {
            // 检查存储权限
            0,
            1 -> hasStoragePermission()

            // 检查相机、录音、文件读写权限
            2 -> hasAllPermissions
            else -> false
        }
    }

    /**
     * 清理资源
     */
    fun clear() {
        // After this the check and request methods throw on activity!!.
        pendingView = null
        activity = null
    }

    /**
     * 权限请求结果回调处理
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray?) {
        when (requestCode) {
            // 刚进入首页时的文件读写权限申请结果
            1000 -> {
                // Only the first grant is checked, so below API 30 success means read access was
                // granted.
                if (grantResults != null &&
                    grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    DebugLog.debug("RequestPermit", "文件读写权限申请成功，刚进入首页时")

                    // 如果当前在首页，初始化相关组件
                    val activity = this.activity
                    // Only a HomeFunction2Activity host gets initAfterPermission; a denial here
                    // shows no dialog.
                    if (activity is HomeFunction2Activity) {
                        activity.initAfterPermission()
                    }

                    PermissionStatistics.uploadPermissionAsk("1", "1", "1")
                    PermissionStatistics.uploadFirstPermissionGrant(1)
                } else {
                    PermissionStatistics.uploadPermissionAsk("1", "2", "1")
                }
            }

            // 点击除超能界、相机外的功能时的文件读写权限申请结果
            1001 -> {
                if (grantResults != null &&
                    grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    DebugLog.debug("RequestPermit", "文件读写权限申请成功，点击除超能界、相机外")
                    // Replays the click that triggered the request so the feature opens without a
                    // second tap; a null pendingView does nothing.
                    pendingView?.performClick()

                    PermissionStatistics.uploadPermissionAsk("1", "1", "4")
                    PermissionStatistics.uploadFirstPermissionGrant(1)
                } else {
                    showPermissionDialog(true)
                    PermissionStatistics.uploadPermissionAsk("1", "2", "4")
                }
            }

            // 需要相机、录音权限的功能的文件读写权限申请结果
            1002 -> {
                if (grantResults != null &&
                    grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    DebugLog.debug("RequestPermit", "文件读写权限申请成功")

                    // Storage ends the mode 2 chain, so the click is replayed only if camera and
                    // audio are also held, otherwise the denied dialog is shown.
                    if (hasAllPermissions) {
                        pendingView?.performClick()
                    } else {
                        showPermissionDialog(false)
                    }

                    PermissionStatistics.uploadPermissionAsk("1", "1", "2")
                    PermissionStatistics.uploadFirstPermissionGrant(1)
                } else {
                    showPermissionDialog(false)
                    PermissionStatistics.uploadPermissionAsk("1", "2", "2")
                }
            }

            // 相机权限申请结果
            KEY_CAMERA_PERMISS_RESULT -> {
                if (grantResults != null &&
                    grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    DebugLog.debug("RequestPermit", "相机权限申请成功")

                    // The remaining permissions are requested in turn; since each helper returns
                    // false once it launches a request, the dialog shows only when both audio and
                    // storage already report granted.
                    if (hasAllPermissions) {
                        pendingView?.performClick()
                    } else if (requestRecordAudioPermission() && requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }

                    PermissionStatistics.uploadPermissionAsk("2", "1", "2")
                    PermissionStatistics.uploadFirstPermissionGrant(2)
                } else {
                    // On camera denial the chain still moves on, requesting audio or else storage,
                    // whichever is missing first.
                    if (requestRecordAudioPermission() && requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }

                    PermissionStatistics.uploadPermissionAsk("2", "2", "2")
                }
            }

            // 处理录音权限
            KEY_RECORD_PERMISS_RESULT -> {
                if (grantResults != null &&
                    grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    DebugLog.debug("RequestPermit", "录音权限申请成功")

                    if (hasAllPermissions) {
                        pendingView?.performClick()
                    } else if (hasStoragePermission()) {
                        showPermissionDialog(false)
                    } else if (requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }

                    PermissionStatistics.uploadPermissionAsk("3", "1", "2")
                    PermissionStatistics.uploadFirstPermissionGrant(3)
                } else {
                    // On audio denial storage is still requested; the dialog shows only if storage
                    // is already held.
                    if (requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }

                    PermissionStatistics.uploadPermissionAsk("3", "2", "2")
                }
            }
        }
    }

    /**
     * 报告已授予的权限状态
     */
    fun reportGrantedPermissions() {
        // Uploads one report per held permission, using 2 for camera, 3 for audio and 1 for
        // storage, the same numbers the result handlers use.
        if (hasCameraPermission()) {
            PermissionStatistics.uploadFirstPermissionGrant(2)
        }

        if (hasRecordAudioPermission()) {
            PermissionStatistics.uploadFirstPermissionGrant(3)
        }

        if (hasStoragePermission()) {
            PermissionStatistics.uploadFirstPermissionGrant(1)
        }
    }
}
