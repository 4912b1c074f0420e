/*
 * On invoke, calls checker.checkConnection; checker must be assigned beforehand.
 */
package com.library.gppay.proxy

internal class PayAfterCheckConnectionPayForSubscribe1 : () -> Unit {
    lateinit var checker : ConnectionCheckProxy
    override fun invoke() {
        checker.checkConnection()
    }
}
