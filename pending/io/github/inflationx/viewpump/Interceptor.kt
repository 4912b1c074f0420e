package io.github.inflationx.viewpump

/**
 * Intercepts inflate requests passed along a [Chain].
 */
interface Interceptor {

    fun intercept(chain: Chain): InflateResult

    interface Chain {

        /**
         * Return the [InflateRequest] to be processed
         */
        fun request(): InflateRequest

        fun proceed(request: InflateRequest): InflateResult
    }

    companion object
}
