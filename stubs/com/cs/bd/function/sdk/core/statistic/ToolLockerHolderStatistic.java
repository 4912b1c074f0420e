// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), which no registry serves and of which the project holds no source.
package com.cs.bd.function.sdk.core.statistic;

import android.content.Context;

import com.cs.bd.commerce.util.statistics.Base104Statistic;

/** Records the tool locker's decisions: whether it may show, and when it gave way to the charge locker. */
public class ToolLockerHolderStatistic {

    public static void uploadToolLockCanShow(Context context, String pkg, boolean canShow, int reason, String controlPkg) {
        Base104Statistic.upload(context, true, new Base104Statistic.Statistic104Params()
                .funId(FunctionStatistic.FUN_ID).sender(pkg).operationCode("tool_lock_show")
                .operationResult(canShow ? "1" : "2").remark(String.valueOf(reason)).associatedObj(controlPkg));
    }

    public static void uploadToolLockBreak(Context context, String pkg, String controlPkg) {
        Base104Statistic.upload(context, true, new Base104Statistic.Statistic104Params()
                .funId(FunctionStatistic.FUN_ID).sender(pkg).operationCode("tool_lock_break")
                .operationResult("1").associatedObj(controlPkg));
    }
}
