// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), which no registry serves and of which the project holds no source.
package com.cs.bd.function.sdk.core.statistic;

import android.content.Context;

import com.cs.bd.commerce.util.statistics.Base104Statistic;

/** Records whether this app got the holder lock, and who holds it otherwise. */
public class FunctionStatistic {
    public static final int FUN_ID = 1500;

    public static void uploadFunctionLockerApplyLock(Context context, String holderId, boolean success, String holderPkg) {
        Base104Statistic.upload(context, true, new Base104Statistic.Statistic104Params()
                .funId(FUN_ID).sender(context.getPackageName()).operationCode("holder_apply")
                .operationResult(success ? "1" : "2").entrance(holderId).associatedObj(holderPkg));
    }
}
