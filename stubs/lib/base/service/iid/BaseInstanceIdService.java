// Stand-in for the maker's base library (lib.base), which is not served by any registry.
// The instance-id service of the push SDK: with Firebase a stand-in, no token refresh ever arrives.
package lib.base.service.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
