/*
 * Identifies a trackable function by id and name, with an optional parent that groups its usage
 * record.
 */
package com.video.master.function

interface TrackedFunction {

    val funcId: String

    val funcName: String

    val parentFunc: TrackedFunction?

}
