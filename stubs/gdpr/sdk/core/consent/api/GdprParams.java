// Stand-in for the maker's GDPR consent SDK (a consent server that is not had): consent is kept on the device, and a request to the server fails as with no network (code -12).
package gdpr.sdk.core.consent.api;

public class GdprParams {
    private int channelId;
    private boolean debugMode;
    private boolean oldUser;
    private boolean testMode;

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setOldUser(boolean oldUser) {
        this.oldUser = oldUser;
    }

    public boolean isOldUser() {
        return oldUser;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
