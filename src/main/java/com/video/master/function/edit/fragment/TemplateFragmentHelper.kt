/*
 * Swaps fragments on a template editing screen through the activity's support fragment manager. It
 * manages one bottom content fragment, chosen by category id, and one picture fragment that is
 * found and removed by its tag. Every transaction is committed with state loss allowed, so a call
 * made after the activity has saved its state does not throw.
 */
package com.video.master.function.edit.fragment

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.video.master.R

class TemplateFragmentHelper(private val activity: AppCompatActivity) {

    /**
     * Any id other than 23, including null, gives the common fragment; only 23 gives the animal
     * fragment.
     */
    private fun createContentFragment(categoryId: Int?): Fragment {
        return if (categoryId != 23) {
            TemplateEditBottomCommonFragment.newInstance()
        } else {
            TemplateEditBottomAnimalFragment.newInstance()
        }
    }

    fun removeTemplatePicFragment() {
        val templatePictureFragment =
            activity.supportFragmentManager.findFragmentByTag("TemplatePicFragment")
        if (templatePictureFragment != null && templatePictureFragment.isAdded) {
            activity.supportFragmentManager.beginTransaction().remove(templatePictureFragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * This uses add rather than replace, so each call puts another fragment into fl_bottom_content
     * on top of any already there.
     */
    fun addContentFragment(id: Int?) {
        val fragment = createContentFragment(id)
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.fl_bottom_content, fragment)
            .commitAllowingStateLoss()
    }

    fun showTemplatePicFragment() {
        val temp =
            activity.supportFragmentManager.findFragmentByTag("TemplatePicFragment")
        // Returning early when a fragment under the tag is already added keeps repeated calls down
        // to one instance.
        if (temp != null && temp.isAdded) {
            return
        }
        val templatePictureFragment = TemplatePictureFragment()
        activity.supportFragmentManager.beginTransaction().remove(templatePictureFragment)
            .commitAllowingStateLoss()
        // This tag is the one that both this method and removeTemplatePicFragment look up.
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.video_container, templatePictureFragment, "TemplatePicFragment")
            .commitAllowingStateLoss()
    }
}
