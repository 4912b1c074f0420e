/*
 * Maps a host's CLProductType to the numeric product id used for the charge-locker plugin, with a
 * process-wide test switch that overrides the mapping. getPluginProductId returns TEST_PRODUCT
 * whenever the switch is on. Otherwise it picks a constant from its switch, and any type with no
 * case, DefaultProduct included, reads an integer resource from the host package instead. The
 * switch starts from a DevHelper check and can be turned on by a flag file in the cache directory
 * through initUseTestPluginProductId. setUseTestPluginProductId sets the switch and creates or
 * deletes that file, so the choice persists across processes.
 */
package com.cs.bd.dyload.pl.chargelocker;

import android.content.Context;
import android.content.res.Resources;

import com.cs.bd.commerce.util.DevHelper;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.utils.FileUtils;

import java.io.File;

public class PluginProductID {

  /**
   * Each case in getPluginProductId maps to one of these values; TEST_PRODUCT is returned only
   * through the test override.
   */
  public static final int CS_SMS = 1130; // SMS
  public static final int CS_BOOST = 1134; // Booster
  public static final int CS_CAMERA = 1146; // 相机
  public static final int CS_SECURITY = 1148; // Security
  public static final int CS_ALARM = 1154; // AlarmMaster
  public static final int CS_MUSIC = 1156; // Music
  public static final int TEST_PRODUCT = 1158; // 测试产品
  public static final int CS_BATTERY_PLUS = 1160; // Battery +
  public static final int CS_BATTERY_PRO = 1162; // PowerMaster Pro(电池达人Pro)
  public static final int CS_BATTERY = 1164; // PowerMaster
  public static final int CS_LAUNCHER = 1166; // CS Launcher
  public static final int CS_KITTY_PLAY = 1170; // KittyPlay
  public static final int CSA_CLEAR = 1172; // 酷炫清理
  public static final int CS_CSZ_LAUNCHER = 1176; // 酷炫桌面
  public static final int CSN_LAUNCHER = 1178; // N桌面
  public static final int CS_LOCK = 1180; // 充电锁屏/分时锁屏
  public static final int CSN_LAUNCHER_PAY = 1182; // N桌面_付费版(内置应用锁模块)
  public static final int CS_NEWS = 1186; // News Wave
  public static final int CS_TRANSFER = 1188; // CS-transfer
  public static final int CS_WEATHER = 1192; // My weather
  public static final int FLASHLIGHT = 1190; // Torch
  public static final int APP_LOCK = 1194; // app_lock
  public static final int CS_KEYBOARD_PRO = 1196; // 精灵键盘
  public static final int CS_KEYBOARD_OLD = 1198; // oldkeyboard
  public static final int COLOR_JUMP = 1200; // 颜色拯救者
  public static final int CS_CALLER = 1202; // 酷炫来电
  public static final int CSN_BROWSER = 1204; // Cshare V2.0 N Browser
  public static final int CS_CONTACTS_CALLER = 1206; //联系人来电管理
  public static final int S_PHOTO_EDITOR = 1210; //自拍相机
  public static final int CSA_SECURITY = 1174; //酷炫安全
  
  public static final int PRIVACY_BUTLER = 1224; //隐私勤务员
  public static final int CS_NETWORK_SECURITY = 1226; //视订
  public static final int MY_WEATHER_REPORTER = 1228; //我的天气预报
  public static final int MUSIC_PLAYER_MASTER = 1230; //音乐盒子
  public static final int DOUBLE_OPEN = 1232; //双开大师
  public static final int CS_INPUT_METHOD = 1132; //输入法
  public static final int COOL_SMS = 1234; //酷炫信息
  public static final int V_LAUNCHER = 1240; //VLAUNCHER
  public static final int HI_KEYBOARD = 1242; //键盘
  public static final int STICKER_PHOTO_EDITOR = 1248;//自拍镜头
  public static final int ALPHA_SECURITY = 1254; //Alpha 安全
  public static final int LETS_CLEAN = 1258; //Alpha 清理大师
  public static final int CSA_SECURITY_PLUS = 1260; //酷炫安全+
  public static final int BLUE_BATTERY = 1270; //蓝天电池
  public static final int DOOM_RACING = 1274; //极速赛车
  public static final int BUBBLE_FISH = 1276; //泡泡鱼
  public static final int CS_TOUCHER = 1282; //靠边停车
  public static final int SUPER_SECURITY = 1284; //酷炫安全（冠军版）
  
  /**
   * Resource name read by the default branch of getPluginProductId; the host must declare it as an
   * integer resource in its own package.
   */
  public static final String XML_NAME_PLUGIN_PRODUCT_ID = "cfg_chargelocker_plugin_product_id";
  
  public static final String XML_NAME_KEYBOARD_NEW_STATISTIC = "cfg_commerce_keyboard_new_statistic";
  
  /**
   * Name of the flag file in the cache directory that persists the test switch.
   */
  private static final String FLAG = "test_flag";
  
  /**
   * Shared static state read by getPluginProductId. Its initial value comes from DevHelper for the
   * key given, and initUseTestPluginProductId can only raise it to true.
   */
  private static boolean sIsUseTestPluginProductId = new DevHelper().isOpen("testplugin");

  public static int getPluginProductId(Context context, CLProductType productType) {
    // The override is checked before productType is examined, so while it is on, even a null type
    // yields TEST_PRODUCT.
    if (sIsUseTestPluginProductId) {
      LogUtils.i("jdoe", "使用测试产品");
      return TEST_PRODUCT;
    }
    
    int pluginProductID;
    // With the override off, a null productType throws NullPointerException here, as switching on
    // a null enum does.
    switch (productType) {
    case CSKeyboard:
      pluginProductID = CS_INPUT_METHOD;
      break;
    case CSsms:
      pluginProductID = CS_SMS;
      break;
    case CSLocker:
      pluginProductID = CS_LOCK;
      break;
    case KittyPlay:
      pluginProductID = CS_KITTY_PLAY;
      break;
    case CSWeather:
      pluginProductID = CS_WEATHER;
      break;
    case CSSecurity:
      pluginProductID = CS_SECURITY;
      break;
    case CSLauncher:
      pluginProductID = CS_LAUNCHER;
      break;
    case AppLocker:
      pluginProductID = APP_LOCK;
      break;
    case CSZBoost:
      pluginProductID = CS_BOOST;
      break;
    case CSDIAL:
      pluginProductID = CS_CONTACTS_CALLER;
      break;
    case CSNLauncher:
      pluginProductID = CSN_LAUNCHER;
      break;
    case CSPowerMaster:
      pluginProductID = CS_BATTERY;
      break;
    case CSMultiple:
      pluginProductID = DOUBLE_OPEN;
      break;
    case CSNBrowser:
      pluginProductID = CSN_BROWSER;
      break;
    case CSKeyboardOld:
      pluginProductID = CS_KEYBOARD_OLD;
      break;
    case CSMusic:
      pluginProductID = CS_MUSIC;
      break;
    case CSKeyboardPro:
      pluginProductID = CS_KEYBOARD_PRO;
      break;
    case CSNews:
      pluginProductID = CS_NEWS;
      break;
    case ColorJump:
      pluginProductID = COLOR_JUMP;
      break;
    case CSCaller:
      pluginProductID = CS_CALLER;
      break;
    case CSPowerMasterPro:
      pluginProductID = CS_BATTERY_PRO;
      break;
    case CSZCamera:
      pluginProductID = CS_CAMERA;
      break;
    case CSACleaner:
      pluginProductID = CSA_CLEAR;
      break;
    case CSASecurity:
      pluginProductID = CSA_SECURITY;
      break;
    case CSZLauncher:
      pluginProductID = CS_CSZ_LAUNCHER;
      break;
    case CSNLauncherPay:
      pluginProductID = CSN_LAUNCHER_PAY;
      break;
    case CSBatteryPlus:
      pluginProductID = CS_BATTERY_PLUS;
      break;
    case CSTransfer:
      pluginProductID = CS_TRANSFER;
      break;
    case SPhotoEditor:
      pluginProductID = S_PHOTO_EDITOR;
      break;
    case PrivacyButler:
      pluginProductID = PRIVACY_BUTLER;
      break;
    case CSNetworkSecurity:
      pluginProductID = CS_NETWORK_SECURITY;
      break;
    case MyWeatherReporter:
      pluginProductID = MY_WEATHER_REPORTER;
      break;
    case CoolSms:
      pluginProductID = COOL_SMS;
      break;
    case VLauncher:
      pluginProductID = V_LAUNCHER;
      break;
    case MusicPlayerMaster:
      pluginProductID = MUSIC_PLAYER_MASTER;
      break;
    case HiKeyboard:
      pluginProductID = HI_KEYBOARD;
      break;
    case StickerPhotoEditor:
      pluginProductID = STICKER_PHOTO_EDITOR;
      break;
    case AlphaSecurity:
      pluginProductID = ALPHA_SECURITY;
      break;
    case LetsClean:
      pluginProductID = LETS_CLEAN;
      break;
    case CSASecurityPlus: 
      pluginProductID = CSA_SECURITY_PLUS;
      break;
    case BlueBattery:
      pluginProductID = BLUE_BATTERY;
      break;
    case DoomRacing:
      pluginProductID = DOOM_RACING;
      break;
    case BubbleFish:
      pluginProductID = BUBBLE_FISH;
      break;
    case CSToucher:
      pluginProductID = CS_TOUCHER;
      break;
    case SuperSecurity:
      pluginProductID = SUPER_SECURITY;
      break;
      default:
        // 其他产品从宿主资源中读取插件产品ID
        Resources res = context.getResources();
        int id = res.getIdentifier(XML_NAME_PLUGIN_PRODUCT_ID, "integer", context.getPackageName());
        pluginProductID = res.getInteger(id);
        LogUtils.d("PluginProductID", "新初始化插件ID:" + pluginProductID);
        // Returning directly gives the same result as breaking to the shared return below.
        return pluginProductID;
    }
    return pluginProductID;
  }
  
  public static void initUseTestPluginProductId(Context context) {
    // Only turns the switch on: once it is true, from DevHelper or an earlier call, the file is
    // not checked, and a missing file never turns it off. It must run before getPluginProductId
    // for the file to take effect.
    if (!sIsUseTestPluginProductId) {
      sIsUseTestPluginProductId = new File(context.getCacheDir(), FLAG).exists();
    }
  }
  
  /**
   * Reports the in-memory switch only, not whether the flag file exists.
   */
  public static boolean isUseTestPluginProductId() {
    return sIsUseTestPluginProductId;
  }
  
  public static void setUseTestPluginProductId(Context context, boolean isUse) {
    sIsUseTestPluginProductId = isUse;
    LogUtils.i("jdoe", "使用插件测试产品：" + isUse);
    // The flag file lives in the cache directory, so clearing the cache removes it, and
    // initUseTestPluginProductId then no longer turns the switch on.
    File fileFlag = new File(context.getCacheDir(), FLAG);
    // The in-memory flag is already set before the file is created or deleted to match it.
    if (sIsUseTestPluginProductId) {
      FileUtils.createFile(fileFlag.getAbsolutePath(), false);
    } else {
      FileUtils.deleteFile(fileFlag.getAbsolutePath());
    }
  }
  
}
