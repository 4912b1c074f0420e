/*
 * Parsed workflow configuration: ordered workflows, each with an optional condition and its
 * phases, plus cache settings. WorkflowPerformer runs the workflows in list order and skips any
 * whose condition fails. It matches Condition.operator against the operator strings here, and any
 * other operator string behaves as not-equal.
 */
package com.video.master.function.template.editpage.contract.process

import androidx.annotation.Keep

@Keep
class WorkflowBean(
        val workflow: List<Workflow>,
        val cacheControl: CacheControl) {

    companion object {
        const val OPERATOR_EQUALS = "=="

        const val OPERATOR_NOT_EQUALS = "!="

        const val OPERATOR_GREATER = ">"

        const val OPERATOR_LESS = "<"

        const val OPERATOR_GREATER_OR_EQUALS = ">="

        const val OPERATOR_LESS_OR_EQUALS = "<="
    }

    @Keep
    class Workflow(
            val name: String,
            val condition: Condition? = null,
            val phases: List<PhaseBean>)

    @Keep
    class Condition(
            val operator: String,
            val compareFrom: String,
            val compareTo: String)

    @Keep
    class CacheControl(
            val enable: Boolean,
            val persistence: List<Persistence>? = null)

    @Keep
    class Persistence(
            val type: String,
            val output: String,
            val className: String?,
            val handler: String?)
}
