/*
 * Lists the business counters, each with a short string key under which CounterBizTracker stores
 * it. get maps a stored key back to its constant.
 */
package com.video.master.statistics.counter

enum class CounterBiz(val str:String ) {

    StartApp("start"),
    SaveVideo("save"),
    AFTrackSubPaySuccess("afPaySuc"),
    SubScribeShow("subShow"),
    SubscribeCancel("subCancel"),
    SubscribeSuccess("subSuccess"),
    SubscribeDiscountShow("subDisShow");

    companion object {
        @JvmStatic
        fun get(str:String):CounterBiz {

            val values = CounterBiz.values()
            var ret:CounterBiz? =null
            (values.indices)
                    .asSequence()
                    .takeWhile { ret==null }
                    .forEach {
                        if(values[it].str == str) {
                            ret=values[it]
                        }
                    }

            // An unknown key throws IllegalAccessException instead of returning null.
            ret?.let { return it }?:throw IllegalAccessException("清一下数据，或者传入的str没有在枚举中配置过")

        }
    }
}
