package com.video.master.application;

import org.greenrobot.eventbus.EventBus;

/**
 * Wraps EventBus.getDefault, so every caller shares one process-wide bus.
 */
public class EventBusHelper {

    private static final EventBus bus = EventBus.getDefault();

    public static EventBus getBus() {
        return bus;
    }

    public static boolean isRegistered(Object o) {
        return bus.isRegistered(o);
    }

    public static void postEvent(Object event) {
        bus.post(event);
    }

    public static void unregister(Object o) {
        bus.unregister(o);
    }

    public static void register(Object o) {
        bus.register(o);
    }

    /**
     * Skips subscribers that are already registered, because EventBus throws on a second register.
     */
    public static void registerIfNeeded(Object o) {
        if (!isRegistered(o)) {
            register(o);
        }
    }

    /**
     * Callers pass their own subscriber when they end (onDestroy), as the teardown that pairs with
     * register: the subscriber is unregistered, so no ended screen goes on receiving events.
     */
    public static void unregisterIfRegistered(Object o) {
        if (isRegistered(o)) {
            bus.unregister(o);
        }
    }
}
