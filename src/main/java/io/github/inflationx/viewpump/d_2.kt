package io.github.inflationx.viewpump

/**
 * Intercepts inflate requests passed along a [Chain].
 */
interface d_2 {

    fun intercept(chain: Chain): InflateResult

    interface Chain {

        /**
         * Return the [InflateRequest] to be processed
         */
        fun A(): InflateRequest

        fun proceed(request: InflateRequest): InflateResult
    }

    companion object
}
