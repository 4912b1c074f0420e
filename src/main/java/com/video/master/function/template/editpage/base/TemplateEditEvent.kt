/*
 * Data-less singleton events for the template edit page: confirm and close.
 */
package com.video.master.function.template.editpage.base

sealed class TemplateEditEvent {
    object ConfirmEvent:TemplateEditEvent()
    object CloseEvent:TemplateEditEvent()
}
