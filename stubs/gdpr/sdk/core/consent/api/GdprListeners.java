// Stand-in for the maker's GDPR consent SDK (a consent server that is not had): consent is kept on the device, and a request to the server fails as with no network (code -12).
package gdpr.sdk.core.consent.api;

public final class GdprListeners {
    private GdprListeners() {
    }

    public interface DeleteResultListener {
        /** code 0 with cmdTime true means the server took the request. */
        void onResult(int code, boolean cmdTime);
    }

    public interface NeedShowCallback {
        void onNeedShow(boolean needShow);
    }
}
