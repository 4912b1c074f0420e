/*
 * Shared registry for one buildLayers call: resolvers are appended here so later ones can look up
 * earlier definitions by defName.
 */
package com.video.master.function.template.editpage.contract.v2

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator

/**
* 全局解析上下文信息
* */
class ResolveContext(
        val dataModel: TemplateDataModel,
        val videoConfig: FitSizeCalculator,
) {
    val imageResolvers = mutableListOf<ImageBitmapResolver>()
    val glViewResolvers = mutableListOf<GLViewResolver>()
    val layerResolvers = mutableListOf<GLLayerResolver>()
}
