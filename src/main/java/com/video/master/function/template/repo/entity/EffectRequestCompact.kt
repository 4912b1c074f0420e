/*
 * Groups several effect chains for one photo, either one cartoon chain per id or one
 * style-transfer chain per style pair, and reports one combined Status. On activation it skips
 * chains whose result file already exists and drives only the first remaining chain through
 * upload. When that chain reports upload finished, the shared S3ImageInfo is handed to the others.
 * Either they run one after another, each finished download starting the next, or they all start
 * together and are counted. finishedCount and failureReported settle the outcome as all finished,
 * the first failure, or a 40-second timeout.
 */
package com.video.master.function.template.repo.entity

import android.graphics.RectF
import com.video.master.application.ThreadUtils
import com.video.master.function.template.editpage.arch.ActiveLiveData
import com.video.master.function.template.editpage.contract.process.CombinedProgressScheduler
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.getOrNull
import com.video.master.utils.log.DebugLog
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class EffectRequestCompact(private val sourcePhotoPath: String,
                           private val compressPhotoPath: String,
                           cartoonIds: List<Int>? = null, // 卡通请求ID
                           styleInfos: List<Pair<Boolean, String>>? = null, // 风格迁移请求信息
                           private val effectKey: String?,
                           private val faceRect: RectF? = null,
                           private val progressScheduler: CombinedProgressScheduler) : ActiveLiveData<Status>() {
    /**
     * Guards so that only the first failure, or the timeout, is published; later failures are
     * ignored.
     */
    private val failureReported = AtomicBoolean()
    /**
     * Counts downloads finished among uncachedChains; in the sequential mode it also indexes the
     * next chain to start.
     */
    private val finishedCount = AtomicInteger(0)
    val allChains = mutableListOf<EffectRequestChain>()
    private val uncachedChains = mutableListOf<EffectRequestChain>()
    private var startTime = 0L
    private var effectStartTime = 0L
    /**
     * True if any chain's result file already existed or the upload info came from the image
     * cache.
     */
    var cacheHit: Boolean = false

    private val styleMode: Int

    init {
        styleMode = if (DebugLog.enabled) instanceCounter else 0
        if (cartoonIds != null) {
            cartoonIds.forEach { id ->
                allChains.add(CartoonEffectChain(sourcePhotoPath, id, false, faceRect, effectKey, compressPhotoPath, progressScheduler))
            }
        } else {
            // cartoonIds takes precedence; if both lists are null this throws
            // NullPointerException.
            styleInfos!!.forEach { pair ->
                allChains.add(StyleTransferEffectChain(sourcePhotoPath, pair, false, effectKey, compressPhotoPath, progressScheduler))
            }
        }
    }

    override fun handleActivation() {
        startTime = System.currentTimeMillis()
        collectUncachedChains()
        // With nothing to request, ALL_FINISH is posted at once and no timeout is scheduled.
        if (uncachedChains.isEmpty()) {
            DebugLog.debug("EffectRequestChain", "所有图片效果存在缓存且未失效, 不再请求")
            postValue(Status.CODE_STAGE_ALL_FINISH)
            return
        }
        // Only this chain uploads; the others reuse its photo info once its upload finishes.
        val chain = uncachedChains.firstOrNull()
        chain?.observeForever { status -> onChainStatusChanged(chain, status) }
        chain?.applyAutoUploadMode()
        chain?.scheduleUpload()
        // Scheduled after the upload starts; it fires on the main thread whatever the outcome.
        scheduleTimeout()
    }

    private fun collectUncachedChains() {
        allChains.forEach { chain ->
            if (FileUtils2.isFileExists(chain.resultPath)) {
                cacheHit = true
            } else {
                uncachedChains.add(chain)
            }
        }
    }

    /**
     * Makes the chain proceed on its own: cartoon chains get faceDetect, style chains get
     * autoStart, which gates their upload and render request.
     */
    private fun EffectRequestChain.applyAutoUploadMode() {
        if (this is CartoonEffectChain) {
            faceDetect = true
        } else if (this is StyleTransferEffectChain) {
            autoStart = true
        }
    }

    private fun checkAllFinished(): Boolean {
        // For example with 3 uncached chains, true only when the third download has finished.
        return if (finishedCount.get() == uncachedChains.size) {
            DebugLog.debug("EffectRequestChain", "All task finish, task cost:${System.currentTimeMillis() - startTime}, effect cost:${System.currentTimeMillis() - effectStartTime}")
            true
        } else {
            false
        }
    }

    private fun scheduleTimeout() {
        ThreadUtils.runOnMainDelayed(Runnable { onTimeout() }, TIMEOUT_MILS)
    }

    companion object {
        private val TIMEOUT_MILS = TimeUnit.SECONDS.toMillis(40)
        private var instanceCounter = 0

        private fun EffectRequestCompact.onTimeout() {
            // A null value means nothing has been published yet; after ALL_FINISH or a failure,
            // the timeout does nothing.
            if (value == null) {
                failureReported.set(true)
                DebugLog.debug("EffectRequestChain", "本次请求耗时超过40s, 判定失败")
                value = Status.CODE_REQUEST_TIME_OUT
            }
        }

        private fun EffectRequestCompact.onChainStatusChanged(chain: EffectRequestChain, status: Status?) {
            DebugLog.debug("EffectRequestChain", "get status:$status")
            // An upload failure of the first chain is forwarded directly, without going through
            // failureReported.
            if (status == Status.CODE_IMAGE_UPLOAD_FAILED) {
                value = status
            } else if (status == Status.CODE_STAGE_UPLOAD_FINISH) {
                if (chain.fromCache) {
                    cacheHit = true
                }
                effectStartTime = System.currentTimeMillis()
                // styleMode 0 starts the chains one after another; any other value starts them
                // together.
                if (styleMode == 0) {
                    // photoInfo is set on both the cache and upload paths before UPLOAD_FINISH is
                    // emitted.
                    startCartoonChains(chain.photoInfo!!)
                } else {
                    startStyleChains(chain.photoInfo!!)
                }
            }
        }

        private fun EffectRequestCompact.onUncachedChainStatus(status: Status?) {
            //完成的个数相同, 返回当前完成状态; 若完成个数不同, 等待其他请求结束
            if (status == Status.CODE_STAGE_DOWNLOAD_FINISH) {
                finishedCount.incrementAndGet()
                if (checkAllFinished()) {
                    value = Status.CODE_STAGE_ALL_FINISH
                }
            } else if (status?.isFailed == true && failureReported.compareAndSet(false, true)) {
                value = status
            }
        }

        private fun EffectRequestCompact.onChainDownloadFinished(info: S3ImageInfo, status: Status?) {
            //完成的个数相同, 返回当前完成状态; 若完成个数不同, 链接下一个请求
            if (status == Status.CODE_STAGE_DOWNLOAD_FINISH) {
                finishedCount.incrementAndGet()
                if (checkAllFinished()) {
                    value = Status.CODE_STAGE_ALL_FINISH
                } else if (!failureReported.get()) {
                    // The count equals the next index: after the first of 3 chains finishes, the
                    // count is 1, so uncachedChains[1] starts. Nothing further starts once a
                    // failure has been reported.
                    uncachedChains.getOrNull(finishedCount.get())?.onPhotoUploaded(info)
                }
            } else if (status?.isFailed == true && failureReported.compareAndSet(false, true)) {
                value = status
            }
        }
    }

    private fun EffectRequestCompact.startStyleChains(info: S3ImageInfo) = uncachedChains.forEachIndexed { index, chain ->
        chain.observeForever { status -> onUncachedChainStatus(status) }
        chain.applyAutoUploadMode()
        chain.photoInfo = info
        // Index 0 is the chain that uploaded, and the base class already called its
        // onPhotoUploaded.
        if (index > 0) {
            chain.onPhotoUploaded(info)
        }
    }

    private fun EffectRequestCompact.startCartoonChains(info: S3ImageInfo) = uncachedChains.forEach { chain ->
        chain.observeForever { status -> onChainDownloadFinished(info, status) }
        chain.applyAutoUploadMode()
        chain.photoInfo = info
    }
}
