// Stand-in for the maker's keep-alive SDK (com.cs.bd.daemon), which is not served by any registry.
package com.cs.bd.daemon;

/** The two processes that watch each other, each with the service and receiver that wake it. */
public class DaemonConfig {

    public static class ProcessConfig {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public ProcessConfig(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    public final ProcessConfig persistentConfig;
    public final ProcessConfig daemonAssistantConfig;

    public DaemonConfig(ProcessConfig persistentConfig, ProcessConfig daemonAssistantConfig) {
        this.persistentConfig = persistentConfig;
        this.daemonAssistantConfig = daemonAssistantConfig;
    }
}
