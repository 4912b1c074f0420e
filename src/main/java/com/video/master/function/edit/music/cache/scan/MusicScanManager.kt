/*
 * Builds thread pools for music scanning, sized from the CPU count, with threads named by a shared
 * counter.
 */
package com.video.master.function.edit.music.cache.scan

import com.video.master.utils.log.DebugLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

/**
 * 音乐扫描调度管理器
 */
object MusicScanManager {
    // 核心线程数在 2 到 8 之间，按 CPU 数量调整
    private val cpuCount = Runtime.getRuntime().availableProcessors()
    /**
     * With 4 CPUs, core is max(2, min(8, 8)) = 8 and maximum is max(8, 10) = 10; with 1 CPU, both
     * are 5.
     */
    private val CORE_POOL_SIZE = max(2, min(cpuCount + 4, 8))
    private val MAXIMUM_POOL_SIZE = max(CORE_POOL_SIZE, cpuCount * 2 + 2)

    private val threadFactory = ThreadPoolHelper()

    /**
     * One unbounded queue and one factory serve every executor that createExecutor returns, so
     * tasks queue up rather than adding threads past the core size.
     */
    private val workQueue = LinkedBlockingQueue<Runnable>()

    private class ThreadPoolHelper : ThreadFactory {
        private val counter = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
            return Thread(r, "MusicScanManager #" + counter.getAndIncrement())
        }
    }

    /**
     * 创建
     * scan thread pool
     */
    fun createExecutor(): ThreadPoolExecutor {
        DebugLog.debug("MusicScanManager",
                       "CORE_POOL_SIZE=${CORE_POOL_SIZE}, MAXIMUM_POOL_SIZE=${MAXIMUM_POOL_SIZE}")

        val executor = ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                                          300, TimeUnit.MILLISECONDS, workQueue, threadFactory)
        // Lets even core threads end after 300 ms idle.
        executor.allowCoreThreadTimeOut(true)
        return executor
    }
}
