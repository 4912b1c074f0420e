/*
 * Describes one phase: the job class name, its input paths and its output keys.
 */
package com.video.master.function.template.editpage.contract.process

import androidx.annotation.Keep

@Keep
class PhaseBean(
        val phase: String,
        val input: List<String>,
        val output: List<String>)
