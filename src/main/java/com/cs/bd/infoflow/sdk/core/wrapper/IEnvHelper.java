package com.cs.bd.infoflow.sdk.core.wrapper;

/** What the info flow asks of the host's environment. */
public interface IEnvHelper {
    /** True when the info flow runs as a loaded plugin rather than built into the host. */
    boolean isPluginIntegration();
}
