/*
 * Unchecked exception that carries an ad module error message for Crashlytics reporting.
 */
package com.video.master.application

class SplashLoadFailedException(
    msg: String
) : RuntimeException(msg)
