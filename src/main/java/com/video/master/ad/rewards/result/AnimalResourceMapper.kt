/*
 * Maps an animal key string to a title string resource and a description string resource, exposed
 * on a companion object so callers need no instance. Both lookups accept the same ten keys,
 * matched exactly and case-sensitively, and any other key falls back to the cat resources.
 */
package com.video.master.ad.rewards.result

import androidx.annotation.StringRes
import com.video.master.R

class AnimalResourceMapper {

    companion object Lookup {

        @StringRes
        fun getTitleRes(animal: String): Int {
            // Example: "Lion" does not equal "lion", so it falls through to R.string.cat.
            return when (animal) {
                "sheep" -> R.string.sheep
                "sloth" -> R.string.sloth
                "panda" -> R.string.panda
                "lion" -> R.string.lion
                "dog" -> R.string.dog
                "koala" -> R.string.koala
                "bear" -> R.string.bear
                "rabbit" -> R.string.rabbit
                "racoon" -> R.string.racoon
                "alpaca" -> R.string.alpaca
                else -> R.string.cat
            }
        }

        @StringRes
        fun getDescriptionRes(animal: String): Int {
            // The cases are listed in a different order from getTitleRes, which changes nothing
            // because each key appears once.
            return when (animal) {
                "sheep" -> R.string.sheep_desc
                "panda" -> R.string.panda_desc
                "sloth" -> R.string.sloth_desc
                "dog" -> R.string.dog_desc
                "koala" -> R.string.koala_desc
                "bear" -> R.string.bear_desc
                "lion" -> R.string.lion_desc
                "rabbit" -> R.string.rabbit_desc
                "racoon" -> R.string.racoon_desc
                "alpaca" -> R.string.alpaca_desc
                else -> R.string.cat_desc
            }
        }
    }
}
