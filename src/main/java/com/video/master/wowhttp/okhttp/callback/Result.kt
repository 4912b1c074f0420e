/*
 * Holds a response payload in data, which is null until set, alongside two nested carriers: an
 * error code with its message and a status code with its message, each printed by its toString.
 */
package com.video.master.wowhttp.okhttp.callback

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class Result<T> {
    var data: T? = null

    companion object {
        private const val STATUS_OK = 0
        private const val STATUE_ERROR = 1
        private const val STATUS_UNKNOW = -1
    }

    @Keep
    class ErrorMsg : Serializable {
        /**
         * Stays at -1, not the 0 of STATUS_OK, until a code is assigned.
         */
        var errorCode: Int = STATUS_UNKNOW
        var errorMsg: String = ""
        override fun toString(): String {
            return "error code = $errorCode, msg =$errorMsg"
        }
    }

    @Keep
    class StatusResult {
        var status_code: String? = ""
        var message: String? = ""
        override fun toString(): String {
            return "StatusResult(status_code=$status_code, message=$message)"
        }
    }
}
