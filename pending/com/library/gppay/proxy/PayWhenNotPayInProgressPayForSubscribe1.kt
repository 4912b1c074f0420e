/*
 * On invoke, calls checker.checkPayInProgress; checker must be assigned beforehand.
 */
package com.library.gppay.proxy

internal class PayWhenNotPayInProgressPayForSubscribe1 : () -> Unit {
    lateinit var checker : PayInProgressProxy
    override fun invoke() {
        checker.checkPayInProgress()
    }
}
