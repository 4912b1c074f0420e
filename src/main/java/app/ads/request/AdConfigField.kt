/*
 * Marks a field with an AdIdConfig and a name; the annotation can only be placed on fields.
 */
package app.ads.request

import com.video.adsdk.config.AdIdConfig

@Target(AnnotationTarget.FIELD)
annotation class AdConfigField(val config: AdIdConfig, val name: String)
