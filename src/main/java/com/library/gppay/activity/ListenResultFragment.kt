/*
 * An internal, kept Fragment whose activity-result callback only passes each result on to the base
 * Fragment.
 */
package com.library.gppay.activity

import android.content.Intent

import androidx.annotation.Keep
import androidx.fragment.app.Fragment

@Keep
internal class ListenResultFragment : Fragment() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
