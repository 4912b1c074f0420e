package com.video.master.function.template.editpage.module;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.video.master.function.base.ModuleContract;
import com.video.master.function.template.editpage.base.TemplateDataModel;
import com.video.master.function.template.editpage.base.TemplateEditViewModel;

/**
 * 模板编辑页面宿主接口
 * 定义了各个模块与宿主之间的契约
 */
public interface TemplateEditHost<T extends LifecycleOwner> extends ModuleContract<T> {

    /**
     * 设置加载状态
     */
    default void setLoading(boolean loading) {
    }

    /**
     * 获取模板数据模型
     */
    @Nullable
    TemplateDataModel getTemplateDataModel();

    /**
     * 获取编辑视图模型
     */
    TemplateEditViewModel getEditViewModel();

    /**
     * 获取模板ID
     */
    @Nullable
    String getTemplateId();

    /**
     * 重置编辑状态
     */
    void resetEdit();

    /**
     * 刷新模块
     */
    default void refresh() {
    }

    /**
     * The host keeps the playing and editing flags through these setter and getter pairs.
     */
    void setPlaying(boolean playing);

    /**
     * 当前是否正在预览
     */
    boolean isPreviewing();

    TemplateModuleBase getModuleHolder();

    /**
     * 设置编辑状态
     */
    void setEditing(boolean editing);

    boolean isEditing();

    /**
     * Nullable. Callers use safe calls, so without a player the playback actions do nothing.
     */
    @Nullable
    PlayerControl getPlayerControl();

    default boolean isVip() {
        // Hosts count as non-VIP unless they override this.
        return false;
    }
}
