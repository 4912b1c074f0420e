/*
 * Implements the list callback by only writing a debug log line on success or failure, so the
 * delivered list is ignored.
 */
package com.video.master.function.guide.vip_guide

import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowListDataLoader.ResourceListCallback

class LoggingCallback:ResourceListCallback<VipItemBean>{
    override fun onSuccess(fromNetwork:Boolean, resBeans:MutableList<VipItemBean>?) {
        DebugLog.debug("VipListDebug","onGetListSuccess")
    }

    override fun onFailure() {
        DebugLog.debug("VipListDebug","onGetListFail")
    }
}
