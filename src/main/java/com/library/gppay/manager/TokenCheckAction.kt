/*
 * Handles a successful token check by saving the token through tokenStore and then calling
 * onLoggedIn. Both fields must be set before it is invoked.
 */
package com.library.gppay.manager

class TokenCheckAction : (String) -> Unit {

    lateinit var tokenStore: AccessTokenStore
    lateinit var onLoggedIn: () -> Unit

    override operator fun invoke(accessToken: String) {
        tokenStore.storeToken(accessToken)
        onLoggedIn()
    }
}
