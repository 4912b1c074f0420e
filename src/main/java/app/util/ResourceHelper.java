package app.util;

import android.content.Context;

/** Reads the app's resources by name; a name the app does not define reads as false. */
public class ResourceHelper {
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context;
    }

    public static ResourceHelper getInstance(Context context) {
        return new ResourceHelper(context);
    }

    public boolean getBooleanResource(String name) {
        if (context == null) {
            return false;
        }
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }
}
