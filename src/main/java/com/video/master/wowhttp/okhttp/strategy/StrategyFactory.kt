/*
 * Maps a request host to its signing strategy by exact match against the three ApiEndpoints hosts;
 * any other host throws IllegalArgumentException.
 */
package com.video.master.wowhttp.okhttp.strategy

import com.video.master.wowhttp.okhttp.ApiEndpoints

object StrategyFactory {

    fun strategyForHost(host: String?): Strategy = when (host) {
        ApiEndpoints.instance.faccoreHost -> EncryptingStrategy
        ApiEndpoints.instance.cloudApiHost -> LegacyStrategy
        ApiEndpoints.instance.graphicsHost -> RawStrategy
        else -> throw IllegalArgumentException("Did not find the strategy for host: $host")
    }
}
