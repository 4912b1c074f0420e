/*
 * Keeps a list of the process's live activities by registering itself for lifecycle callbacks when
 * it is built. An activity is added on create and removed on destroy; the other callbacks do
 * nothing. Activities created before the first getInstance call are never seen. Only the
 * application passed on that first call is used; later arguments are ignored. finishActivity walks
 * this list to close every live activity of one class.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The application's live activities, kept through its lifecycle callbacks, so that one kind can be closed. */
public class ActivityStackUtil implements Application.ActivityLifecycleCallbacks {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ActivityStackUtil instance;
    /**
     * A copy-on-write list lets finishActivity iterate over a snapshot while lifecycle callbacks
     * add or remove entries, with no ConcurrentModificationException.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    private ActivityStackUtil(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public static ActivityStackUtil getInstance(Application application) {
        if (instance == null) {
            synchronized (ActivityStackUtil.class) {
                if (instance == null) {
                    instance = new ActivityStackUtil(application);
                }
            }
        }
        return instance;
    }

    /** Finishes every live activity of that class; false when there was none. */
    public boolean finishActivity(Class<? extends Activity> activityClass) {
        boolean finished = false;
        for (Activity activity : activities) {
            // isInstance also matches subclasses. Activities already finishing are skipped, so
            // when every match is already finishing the result is false.
            if (activityClass.isInstance(activity) && !activity.isFinishing()) {
                activity.finish();
                finished = true;
            }
        }
        return finished;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing on destroy keeps the list from holding destroyed activities alive.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
