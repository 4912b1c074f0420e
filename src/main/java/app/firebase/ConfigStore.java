/*
 * Reads the raw resource named "config", passes its bytes through CipherUtils.decrypt, parses the
 * result as JSON and caches three string values in static fields. init loads eagerly, while the
 * three public getters load lazily and reload whenever their cached value is still empty. Each
 * getter stores the first non-null Context it sees in appContext and always loads with that stored
 * context, whereas init replaces it every time. One loadConfig call fills all three fields at
 * once, so a single load serves every getter.
 */
package app.firebase;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore {

    /**
     * Returns the cached key, or loads the config through loadApiKey when it is null or empty. The
     * passed context is kept only if none was stored before, so a later, different context is
     * ignored.
     */
    public static String getApiKey(Context context) {
        if (appContext == null && context != null) {
            appContext = context;
        }

        if (TextUtils.isEmpty(apiKey)) {
            return loadApiKey(appContext);
        }
        return apiKey;
    }

    public static String getApiSecret(Context context) {
        if (appContext == null && context != null) {
            appContext = context;
        }
        if (TextUtils.isEmpty(apiSecret)) {
            return loadApiSecret(appContext);
        }
        return apiSecret;
    }

    /**
     * Copies the whole stream into memory, reading at most 1024 bytes per call, and closes both
     * streams in every case. A 3000-byte resource needs at least three reads, for example 1024,
     * 1024 and 952 bytes. When a read fails, it returns null instead of throwing.
     */
    private static byte[] readAll(InputStream is) {
        ByteArrayOutputStream os = null;
        try {
            int len;
            byte[] buf = new byte[1024];

            os = new ByteArrayOutputStream();
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            return os.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    private static void loadConfig(Context context) {
        try {
            // getIdentifier returns 0 when no raw resource named config exists. openRawResource(0)
            // then throws Resources.NotFoundException, and the outer catch turns that into an
            // IllegalArgumentException.
            int configResource = context.getResources().getIdentifier("config", "raw", context.getPackageName());
            InputStream inputStream = context.getResources().openRawResource(configResource);
            byte[] encrypted = readAll(inputStream);
            String decode = null;
            try {
                // Each cipher exception is only printed and not rethrown, and execution continues
                // to the JSON parse.
                decode = com.micro.commons.security.CipherUtils.decrypt(encrypted, "YOUR_CONFIG_KEY");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
            // optString gives an empty string for a missing key. An absent entry therefore leaves
            // its field empty, and the matching getter reloads the whole file on its next call.
            JSONObject object = new JSONObject(decode);
            apiKey = object.optString("firebase_api_key");
            apiSecret = object.optString("firebase_api_secret");
            secretKey = object.optString("secret_key");
        } catch (Resources.NotFoundException e) {
            throw new IllegalArgumentException("Need to add config.json in res/raw");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage() + " check your res/raw/config.json ");
        }

    }

    private static String loadApiKey(Context context) {
        loadConfig(context);
        return apiKey;
    }

    private static String loadApiSecret(Context context) {
        loadConfig(context);
        return apiSecret;
    }

    /**
     * Unlike the other two getters, this one calls loadConfig directly, but it returns the same
     * thing: the freshly loaded secretKey.
     */
    public static String getSecretKey(Context context) {
        if (appContext == null && context != null) {
            appContext = context;
        }
        if (TextUtils.isEmpty(secretKey)) {
            loadConfig(appContext);
            return secretKey;
        }
        return secretKey;
    }

    private static Context appContext;
    /**
     * Values start as empty strings so the getters' isEmpty check triggers the first load.
     */
    private static String apiKey = "";
    private static String apiSecret = "";
    private static String secretKey = "";

    /**
     * Rejects a null context before storing it, then loads eagerly. A missing resource or invalid
     * JSON therefore surfaces here as an IllegalArgumentException rather than in a later getter.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context;
        } else {
            throw new IllegalArgumentException("the context have not init");
        }
        loadConfig(context);
    }
}
