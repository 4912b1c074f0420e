/*
 * Implements PurchaseQuery and offers queryFromNet, declared to return PurchaseQuery.
 */
package com.library.gppay.proxy

import com.library.gppay.api.PurchaseQuery

class QueryProxy: PurchaseQuery {
	fun queryFromNet() : PurchaseQuery {
		throw NullPointerException()
	}
}
