/*
 * Stores an access token by writing it into the current settings object held by PayEnvironment.
 */
package com.library.gppay.manager

class AccessTokenStore {

    fun storeToken(accessToken: String) {
        persistToken(accessToken)
    }

    private fun persistToken(accessToken: String) {
        PayEnvironment.getSettings()
                .accessToken = accessToken
    }
}
