/*
 * Carries one public boolean; post sends a fresh instance, with the flag at its default false,
 * through EventBusHelper.
 */
package com.video.master.config;

import com.video.master.application.EventBusHelper;

/**
 * 布尔状态持有类
 */
public class StatusHolder {
    public boolean enabled;

    public static void post() {
        EventBusHelper.postEvent(new StatusHolder());
    }
}
