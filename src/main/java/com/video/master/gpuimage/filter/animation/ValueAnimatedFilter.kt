package com.video.master.gpuimage.filter.animation

/**
 * 根据当前值进行动画的滤镜，可以通过覆写 applyValue 函数为滤镜添加动画效果。
 *
 */
abstract class ValueAnimatedFilter<T>(private val value: T) : AnimatedFilterBase() {
    /**
     * The value fixed at construction is passed on every frame, and the layer argument is ignored.
     */
    override fun onProgress(progress: Float, layer: AnimatableLayer?) {
        applyValue(progress, value)
    }

    /**
     * 根据参数 value 应用给定渲染进度值 progress。
     *
     * @param progress 渲染进度
     * @param value    传入的参数
     */
    abstract fun applyValue(progress: Float, value: T)
}
