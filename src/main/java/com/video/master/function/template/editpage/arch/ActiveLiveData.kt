package com.video.master.function.template.editpage.arch

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData that calls handleActivation only on its first activation.
 * Client MUST implement handleActivation in order to start data retrieval.
 */
abstract class ActiveLiveData<T> : MutableLiveData<T>() {
    private val started = AtomicBoolean(false)
    override fun onActive() {
        // compareAndSet lets only the first onActive of this instance call handleActivation, even
        // when observers come and go.
        if (started.compareAndSet(false, true)) {
            handleActivation()
        }
    }

    abstract fun handleActivation()
}
