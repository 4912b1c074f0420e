/*
 * Captures the generic List<FrameData> type so Gson can deserialize frame-animation JSON.
 */
package com.video.master.function.template.editpage.contract.v2

import com.google.gson.reflect.TypeToken
import com.video.master.function.template.entity.FrameData

internal class FrameListToken : TypeToken<List<FrameData>>()
