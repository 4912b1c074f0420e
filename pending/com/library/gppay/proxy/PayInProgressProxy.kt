/*
 * Implements PayCallback and offers checkPayInProgress, declared to return PayCallback.
 */
package com.library.gppay.proxy

import com.library.gppay.api.PayCallback

class PayInProgressProxy : PayCallback {
	fun checkPayInProgress() : PayCallback {
		throw NullPointerException()
	}
}
