/*
 * Sizes and centres a GpuLayer inside a target area from the picture's pixel size. In fill mode
 * the layer covers the whole area; in fit mode it lies entirely inside it. fitImageFromFile reads
 * the size from imagePath and stores it as sourceWidth and sourceHeight, and fitImageFromSize
 * reuses those stored values.
 */
package com.video.master.function.template.editpage.contract.attach

import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.utils.BitmapUtils

/**
 * 图片适配工具类
 *
 * 提供图片在容器中的缩放和定位计算，支持填充和适应两种模式
 */
object ImageFitter {

    /**
     * 适配图片从文件路径
     *
     * 根据图片文件真实尺寸计算在目标区域的适配位置
     *
     * @param imageView 目标图层
     * @param targetWidth 目标区域宽度
     * @param targetHeight 目标区域高度
     * @param isFill 是否填充模式（true=填充裁剪，false=适应完整显示）
     */
    fun fitImageFromFile(imageView: GpuLayer, targetWidth: Int, targetHeight: Int, isFill: Boolean) {
        // 获取图片文件真实尺寸
        val imageSize = BitmapUtils.getImageSize(imageView.imagePath) ?: return
        // When the size cannot be read, the method has already returned, leaving the layer's size
        // and position unchanged.
        imageView.sourceWidth = imageSize.x
        imageView.sourceHeight = imageSize.y

        // 使用图片文件尺寸进行适配
        val imageRatio = imageSize.x.toFloat() / imageSize.y
        val targetRatio = targetWidth.toFloat() / targetHeight

        // Example: a 1000×500 image (ratio 2) in a 720×1280 area (ratio 0.5625) fills at 2560×1280
        // with translateX −920, or fits at 720×360 with translateY 460.
        if (isFill) {
            // 填充模式：图片完全填充目标区域，无白边，允许裁剪
            if (imageRatio > targetRatio) {
                // 图片较宽，以高度为基准
                imageView.height = targetHeight.toFloat()
                imageView.width = imageView.height * imageRatio
            } else {
                // 图片较高，以宽度为基准
                imageView.width = targetWidth.toFloat()
                imageView.height = imageView.width / imageRatio
            }
        } else {
            // 适应模式：图片完整显示在目标区域，可能产生白边
            if (imageRatio > targetRatio) {
                // 图片较宽，以宽度为基准
                imageView.width = targetWidth.toFloat()
                imageView.height = imageView.width / imageRatio
            } else {
                // 图片较高，以高度为基准
                imageView.height = targetHeight.toFloat()
                imageView.width = imageView.height * imageRatio
            }
        }

        // 居中显示
        imageView.translateX = (targetWidth - imageView.width) / 2
        // Each offset is the leftover space halved, and it is negative when the layer is larger
        // than the area in fill mode.
        imageView.translateY = (targetHeight - imageView.height) / 2
    }

    /**
     * 适配图片从已有尺寸
     *
     * 根据已有的图片尺寸计算在目标区域的适配位置
     *
     * @param imageView 目标图层
     * @param targetWidth 目标区域宽度
     * @param targetHeight 目标区域高度
     * @param isFill 是否填充模式（true=填充裁剪，false=适应完整显示）
     */
    fun fitImageFromSize(imageView: GpuLayer, targetWidth: Int, targetHeight: Int, isFill: Boolean) {
        // Returns without changes when no source height has been stored, for example when
        // fitImageFromFile could not read the file.
        if (imageView.sourceHeight == 0) return

        // 使用已有的图片尺寸
        val imageRatio = imageView.sourceWidth.toFloat() / imageView.sourceHeight
        val targetRatio = targetWidth.toFloat() / targetHeight

        // Equal ratios take the else branches, which both give exactly the target size.
        if (isFill) {
            // 填充模式：图片完全填充目标区域
            if (imageRatio > targetRatio) {
                imageView.height = targetHeight.toFloat()
                imageView.width = imageView.height * imageRatio
            } else {
                imageView.width = targetWidth.toFloat()
                imageView.height = imageView.width / imageRatio
            }
        } else {
            // 适应模式：图片完整显示在目标区域，可能产生白边
            if (imageRatio > targetRatio) {
                imageView.width = targetWidth.toFloat()
                imageView.height = imageView.width / imageRatio
            } else {
                imageView.height = targetHeight.toFloat()
                imageView.width = imageView.height * imageRatio
            }
        }

        // 居中显示
        imageView.translateX = (targetWidth - imageView.width) / 2
        imageView.translateY = (targetHeight - imageView.height) / 2
    }
}
