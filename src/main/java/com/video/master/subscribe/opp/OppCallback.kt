package com.video.master.subscribe.opp

/**
 * 收费实验回调接口
 * */
abstract class OppCallback {

    /**
     * 成功
     * */
    abstract fun onSuccess(entrance: OppEntrance)

    /**
     * 放弃支付/失败
     * */
    open fun onFailure(entrance: OppEntrance) {}
}
