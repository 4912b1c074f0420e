/*
 * Runs a WorkflowBean's workflows one after another on a private HandlerThread. Each phase's class
 * name is instantiated as a TemplatePhaseJob, which is fed inputs resolved from the data model.
 * Every step is a message to the worker handler: the start step restores from cache or begins the
 * first workflow, startNextWorkflow pops a workflow and checks its condition, and runPhase pops
 * and runs one phase. That phase's completion callback then queues the next phase or workflow.
 * Phase outputs are written into dataModel.extraData, and all phases share one
 * CombinedProgressScheduler. The result goes to callback, after which the worker thread quits.
 */
package com.video.master.function.template.editpage.contract.process

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.annotation.MainThread
import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.PathResolver
import com.video.master.function.template.editpage.contract.phase.CropPhotoContractPhase
import com.video.master.function.template.editpage.contract.phase.ImageBodySeparatePhase
import com.video.master.function.template.editpage.contract.phase.PhaseCompact
import com.video.master.function.template.editpage.contract.phase.UploadPhotoPhase
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.utils.ListUtils
import com.video.master.utils.parseFloatOrDefault

/**
 * 任务的一层执行封装，执行单位是WorkflowBean
 */
class WorkflowPerformer(
        private val dataModel: TemplateDataModel,
        private val videoConfig: FitSizeCalculator,
        private val workflowBean: WorkflowBean,
        private val callback: (Boolean) -> Unit,
        @MainThread private val progressCb: (Float) -> Unit
) : Handler.Callback {

    companion object {
        private const val MSG_WHAT_START_WORKFLOW = 1000
        private const val MSG_WHAT_START_NEXT_WORKFLOW = 1001
        private const val MSG_WHAT_RUN_PHASE = 1002
    }


    /**
     * Ensures the first message is posted at most once, even when start is called from several
     * threads.
     */
    private var started = false

    private var currentWorkflow: WorkflowBean.Workflow? = null

    /**
     * All message handling runs on this thread, including condition checks, input resolution and
     * makeProcess calls. finish quits it, so a performer can run only once.
     */
    private val workerThread = HandlerThread("PhaseJobPerformer").apply {
        start()
    }

    private val handler = Handler(workerThread.looper, this)

    /**
     * Phases of the current workflow that have not run yet. startNextWorkflow fills it, and
     * runPhase consumes it from the front.
     */
    private val pendingPhases = ArrayList<PhaseBean>()

    /**
     * A mutable copy that startNextWorkflow consumes from the front, leaving the bean's own list
     * unchanged.
     */
    private val workflowQueue = workflowBean.workflow.toMutableList()

    private val workflowCache by lazy { WorkflowCache(dataModel, workflowBean) }

    /**
     * Created on first use with the total phase count across all workflows. Each phase is
     * therefore one equal share of overall progress, including phases of skipped workflows.
     */
    private val progressScheduler: CombinedProgressScheduler by lazy {
        CombinedProgressScheduler(countPhases(), progressCb)
    }

    /**
     * bean.phase must name a class that has a public no-argument constructor and implements
     * TemplatePhaseJob. Any failure throws, and runPhase turns that into finish(false).
     */
    private fun createPhaseJob(className: String): TemplatePhaseJob {
        return Class.forName(className).getConstructor().newInstance() as TemplatePhaseJob
    }

    private fun countPhases(): Int {
        var count = 0
        workflowBean.workflow.forEach {
            count += it.phases.size
        }
        return count
    }

    /**
     * Returns the phase's position in the flattened list of all workflows' phases, which serves as
     * its progress tag; -1 if it is absent. PhaseBean is a plain class, so matching is by
     * identity. With workflows of 2 and 3 phases, the second workflow's first phase gets index 2.
     */
    private fun indexOfPhase(bean: PhaseBean): Int {
        var count = 0
        workflowBean.workflow.forEach {
            for (v in it.phases) {
                if (v == bean) {
                    return count
                }
                count++
            }
        }
        return -1
    }

    /**
     * 估算每个任务的预计耗时
     * 方便进度在任务未完成之前的显示
     */
    private fun estimateJobTimeout(job: TemplatePhaseJob) = when (job) {
        is UploadPhotoPhase -> 800
        is CropPhotoContractPhase -> 800
        is PhaseCompact.HttpColorizePhase -> 2000
        is PhaseCompact.HttpFakeFacePhase -> 8000
        is PhaseCompact.HttpCartoonVideoRequest -> 8000
        is PhaseCompact.HttpFaceSwapVideo -> 10000
        is PhaseCompact.HttpCartoonRequest -> 3000
        is ImageBodySeparatePhase -> 2500
        else -> 3000
    }

    /**
     * Both sides are resolved from the data model, and a missing condition means the workflow
     * runs. If compareTo resolves to "null", "true" or "false", from is tested against null or the
     * Boolean, and any operator other than == acts as !=.
     */
    private fun checkCondition(workflow: WorkflowBean.Workflow): Boolean {
        val condition = workflow.condition ?: return true
        val operator = condition.operator
        val from = PathResolver.resolvePath(condition.compareFrom, dataModel)
        val to = PathResolver.resolvePath(condition.compareTo, dataModel)
        if (to is String) {
            when (to) {
                "null" -> {
                    return when (operator) {
                        WorkflowBean.OPERATOR_EQUALS -> from == null
                        WorkflowBean.OPERATOR_NOT_EQUALS -> from != null
                        else -> from != null
                    }
                }
                "true" -> {
                    return when (operator) {
                        WorkflowBean.OPERATOR_EQUALS -> from == true
                        WorkflowBean.OPERATOR_NOT_EQUALS -> from != true
                        else -> from != true
                    }
                }
                "false" -> {
                    return when (operator) {
                        WorkflowBean.OPERATOR_EQUALS -> from == false
                        WorkflowBean.OPERATOR_NOT_EQUALS -> from != false
                        else -> from != false
                    }
                }
                else -> {
                    // 如果为数字，按数字比较
                    val toFlo = to.parseFloatOrDefault(Float.NaN)
                    // Numeric comparison needs from to be a String as well. An unparseable from
                    // becomes NaN, which compareTo orders above every number. For example, from
                    // "3", to "2.5" with ">" gives true. Other cases fall through to the raw
                    // comparison below.
                    if (!toFlo.isNaN() && from is String) {
                        val fromFlo = from.parseFloatOrDefault(Float.NaN)
                        return when (operator) {
                            WorkflowBean.OPERATOR_EQUALS -> {
                                fromFlo.compareTo(toFlo) == 0
                            }
                            WorkflowBean.OPERATOR_NOT_EQUALS -> {
                                fromFlo.compareTo(toFlo) != 0
                            }
                            WorkflowBean.OPERATOR_GREATER -> {
                                fromFlo.compareTo(toFlo) > 0
                            }
                            WorkflowBean.OPERATOR_LESS -> {
                                fromFlo.compareTo(toFlo) < 0
                            }
                            WorkflowBean.OPERATOR_GREATER_OR_EQUALS -> {
                                fromFlo.compareTo(toFlo) >= 0
                            }
                            WorkflowBean.OPERATOR_LESS_OR_EQUALS -> {
                                fromFlo.compareTo(toFlo) <= 0
                            }
                            else -> from != to
                        }
                    }
                }
            }
        }
        // 否则按原值比较
        return when (operator) {
            // Raw equality of the resolved values, where the ordering operators behave as !=.
            WorkflowBean.OPERATOR_EQUALS -> from == to
            WorkflowBean.OPERATOR_NOT_EQUALS -> from != to
            else -> from != to
        }
    }

    /**
     * Only these job types get a timed estimate before their real progress arrives. Other jobs
     * move overall progress only when they report it, and types absent from estimateJobTimeout use
     * its 3000 ms default.
     */
    private fun hasEstimatedProgress(job: TemplatePhaseJob) = (false
            || job is UploadPhotoPhase
            || job is ImageBodySeparatePhase
            || job is PhaseCompact.HttpColorizePhase
            || job is PhaseCompact.HttpFakeFacePhase
            || job is PhaseCompact.HttpFaceSwapVideo
            || job is PhaseCompact.HttpCartoonRequest
            || job is PhaseCompact.HttpCartoonImageRequest
            || job is CropPhotoContractPhase
            || job is PhaseCompact.HttpCartoonVideoRequest)

    private fun log(i: Int, s: String) {
        // The message is only built; it is not written anywhere.
        "Name:${currentWorkflow?.name} Job[$i] $s"
    }

    /**
     * Resolves the phase's input paths in order, so the job receives values by position.
     */
    private fun collectInputs(bean: PhaseBean, i: Int): MutableList<Any?> {
        val list = ArrayList<Any?>()
        bean.input.forEach {
            list.add(PathResolver.resolvePath(it, dataModel))
        }
        log(i, "ready, input -> $list")
        return list
    }

    private fun runPhase() {
        if (pendingPhases.isEmpty()) {
            handler.sendEmptyMessage(MSG_WHAT_START_NEXT_WORKFLOW)
            return
        }
        // Zero-based number of the phase within the current workflow, taken before removal: with 3
        // phases and 3 pending it is 0. It is used only in log text.
        val phaseNo = currentWorkflow?.phases.orEmpty().size - pendingPhases.size
        val bean = pendingPhases.removeAt(0)
        val job: TemplatePhaseJob
        try {
            job = createPhaseJob(bean.phase)
        } catch (e: Exception) {
            log(phaseNo, "error:$e")
            finish(false)
            return
        }
        // The tag is the global phase index, the same tag startNextWorkflow uses when it marks a
        // skipped workflow's phases complete.
        val jobTag = indexOfPhase(bean).toString()
        val inputData = collectInputs(bean, phaseNo)
        // The estimate starts before makeProcess so the bar moves while the job works. A real
        // progress report from the job stops the estimate for this tag.
        if (hasEstimatedProgress(job)) {
            progressScheduler.scheduleConjecture(jobTag, estimateJobTimeout(job))
        }
        // Whatever thread the job calls back on, the next step is queued as a handler message, so
        // it runs on the worker thread.
        job.makeProcess(WowApplication.getAppContext(), dataModel, videoConfig, inputData, {
            progressScheduler.setJobProgress(jobTag, it)
        }, { success, output ->
            if (!success) {
                log(phaseNo, "phase return failed: ${output.firstOrNull()}")
                finish(false)
                return@makeProcess
            }
            // Outputs are matched to bean.output keys by position, so a count mismatch fails the
            // whole run before anything is stored.
            if (bean.output.size != output.size) {
                log(phaseNo, "--------output size error!---------")
                finish(false)
                return@makeProcess
            }
            // Marks the phase full, which also stops its estimate chain.
            progressScheduler.setJobProgress(jobTag, 1f)
            output.forEachIndexed { i, o ->
                val key = bean.output[i]
                dataModel.extraData[key] = o
                log(phaseNo, "result store:[$key] = [$o]")
            }
            // With no phases left, the run moves to the next workflow; otherwise the next phase of
            // this workflow is queued.
            if (pendingPhases.size == 0) {
                log(phaseNo, "<----- phase done, do next workflow ----->")
                handler.sendEmptyMessage(MSG_WHAT_START_NEXT_WORKFLOW)
            } else {
                log(phaseNo, "single phase success.")
                handler.sendEmptyMessage(MSG_WHAT_RUN_PHASE)
            }
        })
    }

    private fun startNextWorkflow() {
        if (workflowQueue.isEmpty()) {
            // The cache is saved only after every workflow has been run or skipped without
            // failure.
            workflowCache.saveCache()
            finish(true)
            return
        }
        workflowQueue.removeAt(0).also {
            currentWorkflow = it
            if (checkCondition(it)) {
                log(0, "prepare phases, size:${it.phases.size}")
                pendingPhases.addAll(it.phases)
                handler.sendEmptyMessage(MSG_WHAT_RUN_PHASE)
            } else {
                // A skipped workflow's phases are counted as complete so overall progress can
                // still reach 1.
                it.phases.forEach {
                    val jobTag = indexOfPhase(it).toString()
                    progressScheduler.setJobProgress(jobTag, 1f)
                }
                handler.sendEmptyMessage(MSG_WHAT_START_NEXT_WORKFLOW)
            }
        }
    }

    private fun continueWorkflow() {
        // When restoreFromCache reports true, the whole run counts as successful and no workflow
        // is executed.
        if (workflowCache.restoreFromCache()) {
            finish(true)
            return
        }
        startNextWorkflow()
    }

    /**
     * On failure, pending estimate messages are removed. callback runs on whichever thread reached
     * finish, and quitting the looper drops any messages still queued.
     */
    private fun finish(success: Boolean) {
        if (!success) {
            progressScheduler.cancel()
        }
        callback(success)
        workerThread.quit()
    }

    /**
     * Dispatches the three steps. Each step ends by sending another message or by calling finish.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // 恢复任务信息
            MSG_WHAT_START_WORKFLOW -> {
                continueWorkflow()
            }
            MSG_WHAT_START_NEXT_WORKFLOW -> {
                startNextWorkflow()
            }
            MSG_WHAT_RUN_PHASE -> {
                runPhase()
            }
            else -> return false
        }
        return true
    }

    /**
     * Posts the first step once; later calls return without effect.
     */
    @Synchronized
    fun start() {
        if (started) {
            return
        }
        started = true
        handler.sendEmptyMessage(MSG_WHAT_START_WORKFLOW)
    }
}
