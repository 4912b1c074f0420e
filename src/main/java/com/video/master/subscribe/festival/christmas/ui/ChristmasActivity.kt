/*
 * The activity registers on the event bus for its whole lifetime, from onCreate to onDestroy. The
 * create button opens the video list only after the permission helper approves. The activity
 * closes itself when it receives a ChristmasConstants event, or when the close button is tapped.
 */
package com.video.master.subscribe.festival.christmas.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.function.home.permission.PermissionRequester
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.subscribe.festival.christmas.constants.ChristmasConstants
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The launch popup that ChristmasManager.shouldShow() allows: a create-video button that opens the
 * video list with entrance 12, and a close button.
 */
class ChristmasActivity : AppCompatActivity() {

    private var permissionHelper: PermissionRequester? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_christmas)
        // Registering here is balanced by unregisterIfRegistered in onDestroy, which keeps the
        // finished activity off the bus.
        EventBusHelper.register(this)
        permissionHelper = PermissionRequester(this)
        val createButton = findViewById<View>(R.id.christmas_create_video)
        createButton.setOnClickListener {
            // The list opens only when startRequest(1, createButton) returns true. Otherwise the
            // outcome comes back through onRequestPermissionsResult.
            if (permissionHelper?.startRequest(1, createButton) == true) {
                val intent = VideoListFragmentActivity.buildDefaultIntent(this, this.javaClass.name)
                // Entrance 12 tells the video list which flow launched it.
                intent.putExtra("go_through_entrance", 12)
                startActivityForResult(intent, 168)
            }
        }
        findViewById<View>(R.id.christmas_close).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is cleared before the activity goes away, so it holds no reference to it.
        permissionHelper?.clear()
        EventBusHelper.unregisterIfRegistered(this)
    }

    /** The video list posts ChristmasConstants for entrance 12 once a video is chosen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChristmasConstants) {
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The vararg spread copies Array<out String> into the Array<String> that the helper takes.
        permissionHelper?.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }
}
