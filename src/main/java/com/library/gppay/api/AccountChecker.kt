package com.library.gppay.api

/**
 * The app's account system, handed to PayFacade.init; the library asks nothing of it yet.
 */
interface AccountChecker
