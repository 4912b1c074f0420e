/*
 * Walks a log message in slices of 3072 characters and takes the leading slice off on each pass
 * until 3072 or fewer remain. A null or empty tag or message returns at once.
 */
package com.video.master.wowhttp.okhttp

object LongLogPrinter {

    /**
     * 分割超长日志
     * @param tag 日志的 TAG
     * @param message 需要输出的日志消息
     */
    fun printChunked(tag: String?, message: String?) {
        val chunkSize = 3072
        if (tag.isNullOrEmpty() || message.isNullOrEmpty()) return

        if (message.length > chunkSize) {

            var remainingMessage: String = message

            while (remainingMessage.length > chunkSize) {
                val chunk = remainingMessage.substring(0, chunkSize)
                remainingMessage = remainingMessage.replace(chunk, "")
            }

        }
    }
}
