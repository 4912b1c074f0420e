/*
 * Shows a dialog telling the user that permissions were denied. It offers Cancel and a settings
 * button, which forward to a PermissionCallback and report a statistic code. The view is built
 * once during construction. Depending on showHomeItems, it shows either an HTML edit tip alone or
 * a home tip plus one row for each of camera, microphone and storage that is still not granted.
 * Back presses report the same code as Cancel.
 */
package com.video.master.permission.dialog

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.video.master.R
import com.video.master.common.ui.dialog.BaseDialog
import com.video.master.permission.PermissionStatistics
import com.video.master.permission.PermissionUtils
import com.video.master.utils.ShapeUtils

/**
 * Passing false for showHomeItems is what brings up the home tip and the permission rows; true
 * keeps only the edit tip.
 */
class PermissionDeniedDialog(private val activity: Activity, cancelable: Boolean, private val showHomeItems: Boolean) :
	BaseDialog(activity, cancelable), View.OnClickListener {
	private var cancelView: TextView? = null
	private var callback: PermissionCallback? = null
	private var settingView: TextView? = null

	init {
		// This runs during construction, before setCallback can be called, so clicks do nothing
		// until a callback is set.
		setupView()
	}

	private fun setupView() {
		val root = LayoutInflater.from(activity).inflate(R.layout.dialog_new_permission, null)
		val title = root.findViewById<TextView>(R.id.dialog_permission_title)
		// The edit tip is parsed as HTML. In the false branch below it is replaced by the home tip
		// as plain text.
		title.text = Html.fromHtml(activity.resources.getString(R.string.edit_permission_deny_tip))
		if (!showHomeItems) {
			title.text = activity.resources.getString(R.string.home_permission_deny_tip)
			root.findViewById<View>(R.id.dialog_permission_items).visibility = View.VISIBLE
			val cameraItem = root.findViewById<View>(R.id.dialog_permission_item_camera)
			val recordItem = root.findViewById<View>(R.id.dialog_permission_item_microphone)
			val storageItem = root.findViewById<View>(R.id.dialog_permission_item_storage)
			// Each row is shown only for a permission not yet granted. With all three granted, the
			// rows container is visible but empty.
			if (PermissionUtils.isPermissionGranted(activity.applicationContext, Manifest.permission.CAMERA)) {
				cameraItem.visibility = View.GONE
			} else {
				cameraItem.findViewById<TextView>(R.id.dialog_permission_item_camera_tv).text =
					activity.resources.getString(R.string.permission_item_camera)
				cameraItem.visibility = View.VISIBLE
			}
			if (PermissionUtils.isPermissionGranted(activity.applicationContext, Manifest.permission.RECORD_AUDIO)) {
				recordItem.visibility = View.GONE
			} else {
				recordItem.findViewById<TextView>(R.id.dialog_permission_item_microphone_tv).text =
					activity.resources.getString(R.string.permission_item_microphone)
				recordItem.visibility = View.VISIBLE
			}
			// Storage counts as granted based on READ_EXTERNAL_STORAGE alone.
			if (PermissionUtils.isPermissionGranted(
					activity.applicationContext,
					Manifest.permission.READ_EXTERNAL_STORAGE
				)
			) {
				storageItem.visibility = View.GONE
			} else {
				storageItem.findViewById<TextView>(R.id.dialog_permission_item_storage_tv).text =
					activity.resources.getString(R.string.permission_item_storage)
				storageItem.visibility = View.VISIBLE
			}
		}
		cancelView = root.findViewById(R.id.dialog_permission_cancel)
		settingView = root.findViewById(R.id.dialog_permission_setting)
		cancelView!!.text = activity.resources.getString(R.string.cancel)
		settingView!!.text = activity.resources.getString(R.string.permission_setting)
		cancelView!!.background = ShapeUtils.createPressedDrawable(Color.WHITE, -0x131314, 0)
		settingView!!.background = ShapeUtils.createPressedDrawable(Color.WHITE, -0x131314, 0)
		cancelView!!.setOnClickListener(this)
		settingView!!.setOnClickListener(this)
		// setContentView must follow the lookups above, which all search the inflated root before
		// it is attached.
		setContentView(root)
	}

	public override fun onBackPressed() {
		super.onBackPressed()
		// Back reports code 2, the same as Cancel, and sends it even when no callback is set.
		PermissionStatistics.uploadPermissionSetting(2)
	}

	override fun onClick(v: View) {
		// Without a callback, neither button acts or reports anything. This method never dismisses
		// the dialog itself, so closing it is left to the callback.
		if (v == cancelView) {
			if (callback != null) {
				callback!!.onCancel()
				PermissionStatistics.uploadPermissionSetting(2)
			}
		} else if (v == settingView) {
			if (callback != null) {
				callback!!.onSettingClick()
				// Code 1 marks the settings choice, while 2 marks Cancel or back.
				PermissionStatistics.uploadPermissionSetting(1)
			}
		}
	}

	fun setCallback(callback: PermissionCallback) {
		this.callback = callback
	}

	interface PermissionCallback {
		fun onSettingClick()
		fun onCancel()
	}
}
