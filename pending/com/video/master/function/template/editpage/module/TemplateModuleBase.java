package com.video.master.function.template.editpage.module;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.video.master.function.magicvideo.entity.DownloadState2;
import com.video.master.function.template.editpage.base.TemplateDataModel;
import com.video.master.function.template.editpage.output.TemplateOutputProvider;

/**
 * Holds the template data model a module works on. Subclasses report readiness and expose their
 * output and play state.
 */
public abstract class TemplateModuleBase {
    private final TemplateDataModel dataModel;

    public TemplateModuleBase(TemplateDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public TemplateDataModel getDataModel() {
        return dataModel;
    }

    public abstract boolean isReady();

    public abstract TemplateOutputProvider getOutput();

    public abstract void bind(LifecycleOwner lifecycleOwner);

    public abstract MutableLiveData<DownloadState2> getPlayStateLiveData();
}
