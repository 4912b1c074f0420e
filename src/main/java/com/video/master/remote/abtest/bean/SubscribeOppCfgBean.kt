/*
 * Remote AB config item for a subscription offer: a pricing plan number, three display texts, and
 * a mutable validity flag read through isValid and changed through setIsValid.
 */
package com.video.master.remote.abtest.bean

import com.video.master.abtest.config.AbTestItem
import com.video.master.application.AppCore

class SubscribeOppCfgBean(
    private var isValid: Boolean = false,
    /* 定价方案, 保存为 subscribe_style */
    var plan: Int = 0,
    val buttonFirstDesc: String = "",
    val buttonSecondDesc: String = "",
    val subscribeDesc: String = "",
    isChanged: Boolean = false
) : AbTestItem() {
    fun isValid() = isValid

    fun setIsValid(isValid: Boolean) {
        this.isValid = isValid
    }

    fun changed(flag: Boolean) {

    }

    /**
     * Writes the plan and the three texts synchronously under fixed preference keys, the plan as
     * subscribe_style; the validity flag is not stored.
     */
    fun persistItem() {
        AppCore.getInstance().getPreferences().run {
            saveIntNow("subscribe_style", plan)
            saveStringNow("button_big_word", buttonFirstDesc)
            saveStringNow("button_small_word", buttonSecondDesc)
            saveStringNow("charging_copywriting", subscribeDesc)
        }
    }

    override fun toString(): String {
        return "SubscribeOppCfgBean(isValid=$isValid, plan=$plan, buttonFirstDesc='$buttonFirstDesc',buttonSecondDesc='$buttonSecondDesc', subscribeDesc='$subscribeDesc')"
    }
}
