/*
 * Chooses which filter attachers build the render filter list for a template and runs them in
 * order against one shared mutable list. Each attacher appends its own filters, so the order of
 * the chosen list is the order of filters in the output. Templates that are not
 * special-classified, and special ones with an unmatched or null art class type, use a default
 * sequence built once at construction. The other sequences are built anew on every call.
 */
package com.video.master.function.template.editpage.contract.attach

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.gpuimage.filter.ImageFilter

class FilterChain(dataModel: TemplateDataModel, videoConfig: FitSizeCalculator) : FilterAttacher(dataModel, videoConfig) {
    /**
     * Built once per chain, so these attacher instances, and any state they hold, are reused
     * across every attachFilters call that falls back to the defaults.
     */
    private val defaultFilters =
        listOf<FilterAttacher>(
            SimpleFilterAttacher(dataModel, videoConfig),
            PictureFilterSource(dataModel, videoConfig),
            GlitchEffect(dataModel, videoConfig),
            ImageSequenceAttacher(dataModel, videoConfig),
            EvenPaddingAttacher(dataModel, videoConfig),
            OverlayFilterSource(dataModel, videoConfig),
        )

    override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        // Branch order matters: isSpecialClassifyAlt is tested first, so it wins even when
        // isSpecialClassify is also true.
        val filters = when {
            dataModel.isSpecialClassifyAlt() -> listOf(
                ConditionalEffect(dataModel, videoConfig),
                OverlayFilterSource(dataModel, videoConfig),
            )
            // Non-special templates always take the default list; only special ones go on to
            // dispatch on artClassType.
            !dataModel.isSpecialClassify() -> defaultFilters
            else -> when (dataModel.templateListData?.artClassType) {
                4, 23 ->
                    listOf(
                        ConditionalEffect(dataModel, videoConfig),
                        EvenPaddingAttacher(dataModel, videoConfig),
                        OverlayFilterSource(dataModel, videoConfig),
                    )
                3 ->
                    listOf(
                        OverlayEffect(dataModel, videoConfig),
                        EvenPaddingAttacher(dataModel, videoConfig),
                        OverlayFilterSource(dataModel, videoConfig),
                    )
                // Type 5 places a TimedAlphaGroup, wrapped as an attacher, between the image
                // sequence and padding steps.
                5 ->
                    listOf(
                        DualBackgroundEffect(dataModel, videoConfig),
                        ImageSequenceAttacher(dataModel, videoConfig),
                        wrapFilter(TimedAlphaGroup()),
                        EvenPaddingAttacher(dataModel, videoConfig),
                        OverlayFilterSource(dataModel, videoConfig),
                    )
                // Type 6 passes true as the extra ImageSequenceAttacher argument and inserts a
                // bare ImageFilter at the same position that type 5 uses for its alpha group.
                6 ->
                    listOf(
                        BackgroundLutEffect(dataModel, videoConfig),
                        ImageSequenceAttacher(dataModel, videoConfig, true),
                        wrapFilter(ImageFilter()),
                        EvenPaddingAttacher(dataModel, videoConfig),
                        OverlayFilterSource(dataModel, videoConfig),
                    )
                else -> defaultFilters
            }
        }
        // Every attacher writes into the caller's list, so later attachers append after earlier
        // ones and nothing is cleared between them.
        filters.forEach { it.attachFilters(attachFilters) }
    }

    // 辅助方法：创建一个临时的 SingleFilterSource
    private fun wrapFilter(filter: ImageFilter): FilterAttacher = SingleFilterSource(filter, dataModel, videoConfig)

    /**
     * Adapts a single ready-made filter to the attacher interface and appends that same instance
     * on each call.
     */
    private class SingleFilterSource(private val filter: ImageFilter, dataModel: TemplateDataModel, videoConfig: FitSizeCalculator) :
        FilterAttacher(dataModel, videoConfig) {
        override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
            attachFilters.add(filter)
        }
    }
}
