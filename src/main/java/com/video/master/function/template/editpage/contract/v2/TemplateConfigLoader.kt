/*
 * Loads the v2 template config JSON from the resource directory and turns it into an ordered list
 * of image filters. loadConfig() must succeed before buildLayers(); otherwise buildLayers()
 * returns an empty list. Each build creates a fresh ResolveContext, so resolvers from one call are
 * not visible to the next.
 */
package com.video.master.function.template.editpage.contract.v2

import androidx.annotation.WorkerThread
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.TemplateConfigV2
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.utils.JsonUtils
import com.video.master.utils.file.FileUtils2

class TemplateConfigLoader(
    private val dataModel: TemplateDataModel,
) {

    private var config: TemplateConfigV2? = null

    private fun configPath() = "${dataModel.getResourceDir()}/config_v2.json"

    @WorkerThread
    fun loadConfig(): Boolean {
        // The parsed config is cached, so later calls skip the disk. A failed load leaves it null,
        // and the next call tries again.
        if (config != null) {
            return true
        }
        if (!FileUtils2.isFileExist(configPath())) {
            return false
        }
        config = JsonUtils.fromJsonFile(
                configPath(),
                TemplateConfigV2::class.java
        ) as TemplateConfigV2?
        return config != null
    }

    /**
     * Images are resolved first, then GL views, then layers, and each resolver is registered
     * before it runs so later ones can look it up. The output keeps layer order, with each layer's
     * filters followed by its optional glFilter.
     */
    fun buildLayers(videoConfig: FitSizeCalculator): List<ImageFilter> {
        val result = ArrayList<ImageFilter>()
        val context = ResolveContext(dataModel, videoConfig)
        config?.images?.forEach {
            val resolver = ImageBitmapResolver(it, context)
            context.imageResolvers.add(resolver)
            resolver.applyLookup()
        }
        config?.glViews?.forEach {
            val resolver = GLViewResolver(it, context)
            context.glViewResolvers.add(resolver)
            resolver.configure()
        }
        config?.glLayer?.forEach {
            val resolver = GLLayerResolver(it, context)
            context.layerResolvers.add(resolver)
            resolver.resolve()
        }
        for (layerResolver in context.layerResolvers) {
            result.addAll(layerResolver.filters)
            val glFilter = layerResolver.glFilter
            if (glFilter != null) {
                result.add(glFilter)
            }
        }
        return result
    }
}
