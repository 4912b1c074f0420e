/*
 * On invoke, calls checker.checkAccount; checker must be assigned beforehand.
 */
package com.library.gppay.proxy

internal class PayAfterCheckAccountPayForSubscribe1 : () -> Unit {
    lateinit var checker : AccountCheckProxy
    override fun invoke() {
        checker.checkAccount()
    }
}
