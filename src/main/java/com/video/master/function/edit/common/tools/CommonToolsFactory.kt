/*
 * Maps an entrance string stored in fragment arguments to the presenter that drives the tools
 * screen. It also builds the delete tool, which starts disabled.
 */
package com.video.master.function.edit.common.tools

import android.os.Bundle
import com.video.master.R
import com.video.master.function.edit.common.tools.presenter.EffectToolsPresenter
import com.video.master.function.edit.common.tools.presenter.MagicToolsPresenter

object CommonToolsFactory {

    const val TAG_DELETE = "tag_delete"

    const val KEY_ENTRANCE = "key_entrance"

    fun createArguments(entrance: String) = Bundle().apply {
        putString(KEY_ENTRANCE, entrance)
    }

    fun createDeleteTool() = CommonToolsData(
        R.drawable.ic_ts_delete,
        R.string.delete,
        TAG_DELETE,
        false
    )

    /**
     * Each call returns one of the two instances held by this object. Filter and effect share one
     * instance, which setEntranceType retargets on every call. Any other entrance throws
     * IllegalStateException.
     */
    fun presenterFor(entrance: String): ToolsPresenter {
        return when (entrance) {
            "entrance_magic" -> magicPresenter
            "entrance_filter",
            "entrance_effect" -> {
                effectPresenter.setEntranceType(entrance)
                effectPresenter
            }
            else -> {
                throw IllegalStateException("can not found the Presenter for entrance = $entrance !!!")
            }
        }
    }

    private val magicPresenter = MagicToolsPresenter()

    private val effectPresenter = EffectToolsPresenter()

}
