/*
 * Lets a fragment reach its hosting LifecycleOwner; BaseModuleFragment requires its attach context
 * to implement this.
 */
package com.video.master.function.base;

import androidx.lifecycle.LifecycleOwner;

public interface ModuleContract<T extends LifecycleOwner> {
	T getHost();
}
