/*
 * Activity and fragment helpers: one returns the activity-scoped ViewModel, and two swap the
 * fragment shown in a container.
 */
package com.video.master.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

/**
 * Scoped to the activity, so repeated calls with the same class return the same instance.
 */
fun <T : ViewModel> AppCompatActivity.obtainViewModel(viewModelClass: Class<T>): T =
    ViewModelProviders.of(this).get(viewModelClass)

fun AppCompatActivity.replaceFragment(fragment: Fragment, frameId: Int) {
    val transaction = this.supportFragmentManager.beginTransaction()
    // Tagged with the class's simple name so findFragmentByTag can find it; commit schedules the
    // swap rather than running it at once.
    transaction.replace(
        frameId,
        fragment,
        fragment.javaClass.simpleName
    )
    transaction.commit()
}

fun Fragment.replaceChildFragment(fragment: Fragment, frameId: Int) {
    // Uses this fragment's child manager, so the child lives and is restored with this
    // fragment.
    val fragmentManager = this.childFragmentManager
    fragmentManager?.apply {
        val transaction = beginTransaction()
        transaction.replace(frameId, fragment)
        transaction.commit()
    }
}
