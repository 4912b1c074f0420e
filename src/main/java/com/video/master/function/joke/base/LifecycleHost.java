/*
 * Gives a host typed access to the LifecycleOwner it belongs to.
 */
package com.video.master.function.joke.base;

import androidx.lifecycle.LifecycleOwner;

public interface LifecycleHost<T extends LifecycleOwner> {
    T getHostOwner();
}
