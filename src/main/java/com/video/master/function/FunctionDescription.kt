package com.video.master.function

/**
 * Formats a tracked function as its id and name for log messages.
 */
fun TrackedFunction.describeFunction() = "Function[$funcId, $funcName]"
