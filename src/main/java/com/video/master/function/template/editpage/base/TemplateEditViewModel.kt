/*
 * Holds the edit page's shared VideoState and an event stream fed by emitEvent.
 */
package com.video.master.function.template.editpage.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.video.master.function.base.VideoState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class TemplateEditViewModel(application: Application) : AndroidViewModel(application) {

    val videoState: VideoState by lazy {
        VideoState()
    }

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, and emit
     * suspends until current collectors receive it.
     */
    val eventFlow = MutableSharedFlow<TemplateEditEvent>()

    fun emitEvent(event:TemplateEditEvent){
        viewModelScope.launch {
            eventFlow.emit(event)
        }
    }
}
