/*
 * Implements PayCallback and offers checkAccount, declared to return PayCallback.
 */
package com.library.gppay.proxy

import com.library.gppay.api.PayCallback

class AccountCheckProxy : PayCallback {
	fun checkAccount() : PayCallback {
		throw NullPointerException()
	}
}
