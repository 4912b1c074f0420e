/*
 * Hosts one Launcher2Fragment in the container view and consumes the back key, so pressing back
 * never leaves this screen.
 */
package com.video.master.function.home

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.video.master.R
import com.video.master.function.home.ui.launcher2.Launcher2Fragment

class Launcher2Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launcher2_activity)
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, Launcher2Fragment.newInstance())
                .commitNow()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
