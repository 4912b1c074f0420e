// Stand-in for the push SDK's device module (app.device), which no registry serves and of which the project holds no source.
package app.device;

import android.content.Context;
import android.os.Build;

import com.base.http.DeviceIdUtils;
import com.base.http.util.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** The device description that the push server's requests carry: a JSON object as text. */
public class DeviceInfo {
    public static String get(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("did", DeviceIdUtils.getDeviceId(context));
            json.put("pkg", context.getPackageName());
            json.put("cversion", AppInfo.getVersionCode(context));
            json.put("country", AppInfo.getCountry(context));
            json.put("os", "android");
            json.put("osv", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
        } catch (JSONException e) {
            // put with a non-null key never fails
        }
        return json.toString();
    }
}
