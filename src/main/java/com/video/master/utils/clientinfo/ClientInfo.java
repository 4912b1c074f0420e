/*
 * Gathers the app id, language, country, channel and version code into a JSON object and returns
 * it as Base64 of its UTF-8 bytes. Both methods build the same keys, and the second also adds the
 * buy-channel type as user_source. Any exception while building or encoding makes the method
 * return one fixed Base64 string instead, so callers always get a non-null value.
 */
package com.video.master.utils.clientinfo;

import android.app.Application;
import android.util.Base64;

import com.video.master.application.WowApplication;
import com.video.master.buychannel.BuyChannelInfo;
import com.video.master.language.LanguageHelper;
import com.video.master.utils.CountryUtils;
import com.video.master.utils.TimeUtils;
import com.video.master.utils.device.AppFlags;
import com.video.master.utils.log.DebugLog;

import org.json.JSONObject;

/**
 * Builds the Base64-encoded client info JSON.
 */
public class ClientInfo {
  /**
   * Tag passed to DebugLog.debug, which produces no output even when enabled.
   */
  public static String tag = "clientInfo";

  public static String getClientInfo() {
    Application app = WowApplication.getApplication();
    String clientStr;

    JSONObject obj = new JSONObject();
    try {
      obj.put("aid", AppFlags.getAid(app));
      obj.put("lang", LanguageHelper.getCurrentLanguage());
      obj.put("country", CountryUtils.getCountry());
      obj.put("channel", TimeUtils.getChannel(app));
      obj.put("cversion_number", TimeUtils.getVersionCode(app));
      obj.put("gadid", "getGoogleAdvertisingId");

      DebugLog.debug(tag, "client str: " + obj.toString());

      // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the returned
      // string contains '\n' characters.
      clientStr = Base64.encodeToString(obj.toString().getBytes("UTF-8"), Base64.DEFAULT);
    } catch (Exception e) {
      e.printStackTrace();

      // A fixed constant that is returned whatever the device's actual values are.
      clientStr =
          "eyJhaWQiOiIxZWJiNGE5M2M5MTRhYjlhIiwibGFuZyI6ImVuIiwiY291bnRyeSI6IlVTIiwiY2hhbm5lbCI6IjIwMCIsImN2ZXJzaW9uX251bWJlciI6MSwiZ2FkaWQiOiJnZXRHb29nbGVBZHZlcnRpc2luZ0lkIn0=";
    }
    return clientStr;
  }

  public static String getClientInfoWithSource() {
    Application app = WowApplication.getApplication();
    String clientStr;

    JSONObject obj = new JSONObject();
    try {
      obj.put("aid", AppFlags.getAid(app));
      obj.put("lang", LanguageHelper.getCurrentLanguage());
      obj.put("country", CountryUtils.getCountry());
      obj.put("channel", TimeUtils.getChannel(app));
      obj.put("cversion_number", TimeUtils.getVersionCode(app));
      obj.put("gadid", "getGoogleAdvertisingId");
      // This key is the only difference from getClientInfo, and an exception thrown while reading
      // the channel type also leads to the fixed fallback string.
      obj.put("user_source", BuyChannelInfo.getInstance().getChannelType());

      DebugLog.debug(tag, "client str: " + obj.toString());

      clientStr = Base64.encodeToString(obj.toString().getBytes("UTF-8"), Base64.DEFAULT);
    } catch (Exception e) {
      e.printStackTrace();

      clientStr =
          "eyJhaWQiOiIxZWJiNGE5M2M5MTRhYjlhIiwibGFuZyI6ImVuIiwiY291bnRyeSI6IlVTIiwiY2hhbm5lbCI6IjIwMCIsImN2ZXJzaW9uX251bWJlciI6MSwiZ2FkaWQiOiJnZXRHb29nbGVBZHZlcnRpc2luZ0lkIn0=";
    }
    return clientStr;
  }
}
