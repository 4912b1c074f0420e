/*
 * Runtime-retained annotation whose companion holds two fixed sets of ad type ids, one default and
 * one extended; the arrays themselves remain writable by any reader.
 */
package app.ads.request

@Retention(AnnotationRetention.RUNTIME)
annotation class AdTypeConfig {
    companion object AdTypeIds{
        val defaultTypes = intArrayOf(
            1001
        )

        val extendedTypes = intArrayOf(
            1003,
            2003,
            3001,
        )

    }

}
