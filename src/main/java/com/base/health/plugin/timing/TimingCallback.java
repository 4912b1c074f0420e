/*
 * Receives every TimingResult once TimingChecker's pending count reaches zero.
 */
package com.base.health.plugin.timing;

import java.util.List;

public interface TimingCallback {
    /**
     * 全部计时任务结束后的回调，可以获取到每个计时任务的执行结果
     * @param timingCommandResult 计时任务的执行结果
     */
    void onTimingFinished(List<TimingResult> timingCommandResult);
}
