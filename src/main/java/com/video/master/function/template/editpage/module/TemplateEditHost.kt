package com.video.master.function.template.editpage.module

import androidx.lifecycle.LifecycleOwner
import com.video.master.function.base.ModuleContract
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.base.TemplateEditViewModel

/**
 * 模板编辑页面宿主接口
 * 定义了各个模块与宿主之间的契约
 */
interface TemplateEditHost<T : LifecycleOwner> : ModuleContract<T> {

    /**
     * 设置加载状态
     */
    fun setLoading(loading: Boolean) {}

    /**
     * 获取模板数据模型
     */
    val templateDataModel: TemplateDataModel?

    /**
     * 获取编辑视图模型
     */
    fun getEditViewModel(): TemplateEditViewModel

    /**
     * 获取模板ID
     */
    fun getTemplateId(): String?

    /**
     * 重置编辑状态
     */
    fun resetEdit()

    /**
     * 刷新模块
     */
    fun refresh() {}
    /**
     * The host keeps the playing and editing flags through these setter and getter pairs.
     */
    fun setPlaying(playing: Boolean)

    /**
     * 当前是否正在预览
     */
    fun isPreviewing(): Boolean

    fun getModuleHolder(): TemplateModuleBase

    /**
     * 设置编辑状态
     */
    fun setEditing(editing: Boolean)
    fun isEditing(): Boolean

    /**
     * Nullable. Callers use safe calls, so without a player the playback actions do nothing.
     */
    val playerControl: PlayerControl?

    fun isVip(): Boolean {
        // Hosts count as non-VIP unless they override this.
        return false
    }
}
