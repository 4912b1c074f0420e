/*
 * Calls checker.queryFromNet on invoke; the lateinit checker must be set first.
 */
package com.library.gppay.proxy

internal class QueryAfterCheckConnectionCheckPurchaseStateFromNet1 : () -> Unit {
    lateinit var checker : QueryProxy
    override fun invoke() {
        checker.queryFromNet()
    }
}
