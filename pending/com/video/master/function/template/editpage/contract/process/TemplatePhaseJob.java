package com.video.master.function.template.editpage.contract.process;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;

import com.video.master.function.template.editpage.base.TemplateDataModel;
import com.video.master.function.template.editpage.output.FitSizeCalculator;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Implementations need a public no-argument constructor, since the performer creates them by class
 * name. The callback's output list must match the PhaseBean's output size.
 */
@Keep
public interface TemplatePhaseJob {

    /**
     * callback: isSuccess, outputs
     */
    @WorkerThread
    void makeProcess(
            Context context,
            TemplateDataModel dataModel,
            FitSizeCalculator videoConfig,
            List<Object> input,
            Function1<Float, Unit> progressCallback,
            Function2<Boolean, List<Object>, Unit> callback);
}
