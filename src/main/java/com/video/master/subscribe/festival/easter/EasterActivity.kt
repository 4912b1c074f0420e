/*
 * Shows an Easter promotion screen that hosts a looping video fragment and a button leading to the
 * video list, with analytics events sent on show, click and close. onCreate first calls initState,
 * which registers on the event bus, creates the permission requester and reads the notification
 * flag; it then wires the create button, its shadow animation and the close view. Back and the
 * close view both go through exitToHome, which opens the home screen first only for notification
 * launches. Any ChristmasConstants event finishes the screen, and onDestroy clears the requester
 * and unregisters from the bus.
 */
package com.video.master.subscribe.festival.easter

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.application.EventBusHelper
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.home.home2.HomeFunction2Activity
import com.video.master.function.home.permission.PermissionRequester
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.festival.christmas.constants.ChristmasConstants
import com.video.master.ui.ShadowView
import com.video.master.utils.replaceFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EasterActivity : AppCompatActivity() {

    private var permissionHelper: PermissionRequester? = null

    private var fromNotification: Boolean = false // 是否从通知进来的，需要返回到首页

    private fun openCreateVideo() {
        // The video list opens only when startRequest with code 1 returns true; permission results
        // reach the requester through onRequestPermissionsResult below.
        if (permissionHelper?.startRequest(1, findViewById<ZoomFrameLayout>(ResourceIds.christmasJoinBtn))!!) {
            val intent = VideoListFragmentActivity.buildDefaultIntent(this, this.javaClass.name)
            intent.putExtra("go_through_entrance", 13)
            startActivityForResult(intent, 168)
        }
    }

    private fun initState() {
        EventBusHelper.register(this)
        permissionHelper = PermissionRequester(this)
        // Defaults to false when the launching intent lacks the extra.
        fromNotification = intent.getBooleanExtra("fromNotification", false)
    }


    private fun exitToHome() {
        if (fromNotification) {
            // Without a notification launch, finish alone returns to whatever started this
            // activity.
            startActivity(Intent(this, HomeFunction2Activity::class.java))
        }
        finish()
    }

    override fun onBackPressed() {
        // The back key reports close reason "2", while the close view reports "1".
        StatisticsTools.uploadEventField("c000_easter_close", "2")
        exitToHome()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_easter)
        initState()

        replaceFragment(EasterVideoFragment.newInstance(0), R.id.videoFragmentContainer)
        findViewById<ZoomFrameLayout>(ResourceIds.fl_create_video).apply {
            setOnClickListener {
                StatisticsTools.uploadEvent("c000_easter_cli")
                openCreateVideo()
            }
            setZoomListener {
                // When the listener reports true, the shadow shrinks to half size over 230 ms;
                // otherwise it grows back to full size over 180 ms.
                val scale = if (it) 0.5f else 1f
                val duration = if (it) 230L else 180L
                this@EasterActivity.findViewById<ShadowView>(ResourceIds.shadow_view).animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
            }
        }

        findViewById<View>(ResourceIds.view_close).setOnClickListener {
            StatisticsTools.uploadEventField("c000_easter_close", "1")
            exitToHome()
        }

        StatisticsTools.uploadEvent("f000_easter_show")
    }

    override fun onDestroy() {
        super.onDestroy()
        permissionHelper?.clear()
        // Unregisters only if initState's registration is still in place.
        EventBusHelper.unregisterIfRegistered(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChristmasConstants) {
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread copies the permissions into an Array<String> for the requester.
        permissionHelper?.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }
}
