/*
 * Implements PayCallback and offers checkConnection, declared to return PayCallback.
 */
package com.library.gppay.proxy

import com.library.gppay.api.PayCallback

class ConnectionCheckProxy : PayCallback {
	fun checkConnection() : PayCallback {
		throw NullPointerException()
	}
}
