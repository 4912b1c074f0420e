/*
 * Holds account settings; only the supported account types, which default to a single visitor
 * type, are passed in and shown by toString.
 */
package com.library.account.bean

class AccountParams(val supportAccountType: Array<String> = arrayOf("visitor")) {
    val userId: String? = null
    val userToken: String? = null
    val userName: String? = null
    val avatarUrl: String? = null
    val email: String? = null

    override fun toString(): String {
        return "GAccountParams(supportAccountType=${supportAccountType.contentToString()})"
    }
}
