// Stand-in for the push SDK's message filter (app.filter), which no registry serves and of which the project holds no source.
// A push may carry "postFilter": rules that the device must meet for the message to show. Each
// rule names a device property ("country", "language", "version", "channel", "os", "package") in
// "key" and the accepted values in "value" (comma-separated); a rule this device fails clears
// that property's flag in MessagingBean.
package app.filter;

import android.content.Context;
import android.os.Build;

import app.message.MessagingBean;

import com.base.http.util.AppInfo;

import org.json.JSONObject;

import java.util.Locale;

public class MatchRules {

    public static void check(JSONObject rule, Context context) {
        if (rule == null) {
            return;
        }
        String key = rule.optString("key");
        String value = rule.optString("value");
        if (value.isEmpty()) {
            return;
        }
        switch (key) {
            case "country":
                MessagingBean.filterFlagA &= accepts(value, AppInfo.getCountry(context));
                break;
            case "language":
                MessagingBean.filterFlagB &= accepts(value, Locale.getDefault().getLanguage());
                break;
            case "version":
                MessagingBean.filterFlagC &= accepts(value, String.valueOf(AppInfo.getVersionCode(context)));
                break;
            case "channel":
                MessagingBean.filterFlagD &= accepts(value, app.util.AppUtils2.getFirebaseChannel(context));
                break;
            case "os":
                MessagingBean.filterFlagE &= accepts(value, String.valueOf(Build.VERSION.SDK_INT));
                break;
            case "package":
                MessagingBean.filterFlagF &= accepts(value, context.getPackageName());
                break;
            default:
                break;
        }
    }

    private static boolean accepts(String values, String actual) {
        for (String v : values.split(",")) {
            if (v.trim().equalsIgnoreCase(actual == null ? "" : actual)) {
                return true;
            }
        }
        return false;
    }
}
