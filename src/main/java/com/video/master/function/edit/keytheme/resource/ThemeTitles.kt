/*
 * Returns one of four fixed title strings, picked uniformly at random with a new Random on every
 * call.
 */
package com.video.master.function.edit.keytheme.resource

import java.util.Random

class ThemeTitles {
    companion object Picker {
        private val titles = arrayOf(
            "Unique Moment",
            "Beautiful Day",
            "Wonderful Day",
            "My Story"
        )

        @JvmStatic
        fun randomTitle(index: Int): String {
            val names = titles
            return names[Random().nextInt(names.size)]
        }
    }
}
