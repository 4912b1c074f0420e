package com.cs.bd.infoflow.sdk.core.wrapper;

import android.app.Application;

/** What the info flow asks of the host's environment. */
public interface IEnvHelper {
    /** True when the info flow runs as a loaded plugin rather than built into the host. */
    boolean isPluginIntegration();

    /** The host's real Application, or null when it can't be had. */
    Application getApplication();
}
