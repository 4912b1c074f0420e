/*
 * Guide screen started by GPayGuideManager that the user cannot dismiss: back presses and every
 * key press are swallowed, so it closes only when the manager finishes it.
 */
package com.go.subfloat

import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.video.master.R

class GPayGuideActivity : AppCompatActivity() {

    /**
     * Uses resources from the manager's GuideConfig when it supplies them and falls back to the
     * activity's own otherwise.
     */
    override fun getResources(): Resources {
        return GPayGuideManager.getInstance().getResources() ?: super.getResources()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gp_guide)
    }

    override fun onBackPressed() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

}
