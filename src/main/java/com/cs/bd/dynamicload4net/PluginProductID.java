/*
 * Maps each charge-locker plugin type to a numeric product id, with a test mode that replaces
 * every mapping with TEST_PRODUCT. The test flag is a static field seeded from DevHelper when the
 * class loads. initUseTestPluginProductId can raise it from a marker file in the cache directory,
 * and setUseTestPluginProductId sets or clears it together with that file. getPluginProductId
 * checks the flag first, then the switch, and falls back to an integer resource for types that
 * have no case.
 */
package com.cs.bd.dynamicload4net;

import android.content.Context;

import com.cs.bd.commerce.util.DevHelper;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.dyload.pl.chargelocker.CLProductType;
import com.cs.bd.utils.FileUtils;

import java.io.File;

/**
 * <br>描述：充电锁屏插件产品id
 */
public class PluginProductID {

    /**
     * Name of the marker file inside the app cache directory; if it exists,
     * initUseTestPluginProductId turns test mode on.
     */
    private static final String FLAG = "test_flag";

    /**
     * 资源中配置插件产品id的名称
     */
    public static final String XML_NAME_PLUGIN_PRODUCT_ID = "cfg_chargelocker_plugin_product_id";

    /**
     * 测试产品
     */
    public static final int TEST_PRODUCT = 1158;
    /**
     * The ids from here down are the values getPluginProductId returns for the matching plugin
     * types.
     */
    public static final int CS_TOUCHER = 1282;
    public static final int DOOM_RACING = 1274;
    public static final int BUBBLE_FISH = 1276;
    public static final int CS_LOCK = 1180;
    /**
     * 输入法
     */
    public static final int CS_INPUT_METHOD = 1132;
    /**
     * 输入法PRO
     */
    public static final int CS_KEYBOARD_PRO = 1196;
    /**
     * 输入法OLD
     */
    public static final int CS_KEYBOARD_OLD = 1198;
    /**
     * 短信
     */
    public static final int CS_SMS = 1130;
    public static final int CS_CAMERA = 1146;
    /**
     * 网络安全
     */
    public static final int CS_NETWORK_SECURITY = 1226;
    public static final int CS_SECURITY = 1148;
    public static final int CS_KITTY_PLAY = 1170;
    public static final int CS_ALARM = 1154;
    /**
     * 音乐
     */
    public static final int CS_MUSIC = 1156;
    public static final int CS_BATTERY_PLUS = 1160;
    public static final int CS_BATTERY_PRO = 1162;
    public static final int CS_BATTERY = 1164;
    public static final int CS_LAUNCHER = 1166;
    public static final int LAUNCHER = 1176;

    public static final int CSN_LAUNCHER = 1178;

    public static final int CSN_LAUNCHER_PAY = 1182;
    /**
     * 新闻
     */
    public static final int CS_NEWS = 1186;
    public static final int CS_TRANSFER = 1188;
    /**
     * 闪光灯
     */
    public static final int FLASHLIGHT = 1190;
    /**
     * 天气
     */
    public static final int CS_WEATHER = 1192;
    /**
     * 应用锁
     */
    public static final int APP_LOCK = 1194;
    public static final int COLOR_JUMP = 1200;
    public static final int S_PHOTO_EDITOR = 1210;
    public static final int CSN_BROWSER = 1204;
    public static final int CS_CALLER = 1202;

    public static final int CS_CONTACTS_CALLER = 1206;
    public static final int CSA_SECURITY = 1174;
    public static final int CSA_CLEAR = 1172;
    /**
     * 双开
     */
    public static final int DOUBLE_OPEN = 1232;
    public static final int CSA_SECURITY_PLUS = 1260;
    public static final int CS_BOOST = 1134;
    public static final int MY_WEATHER_REPORTER = 1228;
    public static final int MUSIC_PLAYER_MASTER = 1230;
    /**
     * 隐私管家
     */
    public static final int PRIVACY_BUTLER = 1224;

    public static final int COOL_SMS = 1234;
    public static final int V_LAUNCHER = 1240;

    public static final int HI_KEYBOARD = 1242;

    public static final int BLUE_BATTERY = 1270;

    public static final int STICKER_PHOTO_EDITOR = 1248;
    public static final int LETS_CLEAN = 1258;
    public static final int ALPHA_SECURITY = 1254;
    public static final int SUPER_SECURITY = 1284;

    /**
     * 是否使用测试产品标志
     */
    private static boolean sIsUseTestPluginProductId = new DevHelper().isOpen("testplugin");

    /**
     * <br> 功能简述:获取充电锁屏插件产品Id
     */
    public static int getPluginProductId(Context context, CLProductType pluginType) {
        // Test mode wins over everything, including a null pluginType: the return happens before
        // the switch, so with the flag on a null type yields 1158 instead of a
        // NullPointerException.
        if (sIsUseTestPluginProductId) {
            LogUtils.i("dev", "使用测试产品");
            return TEST_PRODUCT;
        }

        // Switching on a null enum value throws NullPointerException. Each case returns a fixed
        // constant, and several types can share an id; for example, CSZLauncher and CSLauncher
        // both give LAUNCHER, 1176.
        switch (pluginType) {
            case CSKeyboard:
                return CS_INPUT_METHOD;
            case CSsms:
                return CS_SMS;
            case CSLocker:
                return CS_LOCK;
            case CSZLauncher:
                return LAUNCHER;
            case CSZCamera:
                return CS_CAMERA;
            case KittyPlay:
                return CS_KITTY_PLAY;
            case CSWeather:
                return CS_WEATHER;
            case CSSecurity:
                return CS_SECURITY;
            case CSLauncher:
                return LAUNCHER;
            case AppLocker:
                return APP_LOCK;
            case CSZBoost:
                return CS_BOOST;
            case CSDIAL:
                return CS_CONTACTS_CALLER;
            case CSPowerMaster:
                return CS_BATTERY;
            case CSNLauncher:
                return CSN_LAUNCHER;
            case CSMultiple:
                return DOUBLE_OPEN;
            case CSNBrowser:
                return CSN_BROWSER;
            case CSKeyboardOld:
                return CS_KEYBOARD_OLD;
            case CSMusic:
                return CS_MUSIC;
            case CSKeyboardPro:
                return CS_KEYBOARD_PRO;
            case CSNews:
                return CS_NEWS;
            case ColorJump:
                return COLOR_JUMP;
            case CSCaller:
                return CS_CALLER;
            case CSPowerMasterPro:
                return CS_BATTERY_PRO;
            case CSACleaner:
                return CSA_CLEAR;
            case CSNLauncherPay:
                return CSN_LAUNCHER_PAY;
            case CSBatteryPlus:
                return CS_BATTERY_PLUS;
            case SPhotoEditor:
                return S_PHOTO_EDITOR;
            case CSASecurity:
                return CSA_SECURITY;
            case CSTransfer:
                return CS_TRANSFER;
            case PrivacyButler:
                return PRIVACY_BUTLER;
            case CSNetworkSecurity:
                return CS_NETWORK_SECURITY;
            case MusicPlayerMaster:
                return MUSIC_PLAYER_MASTER;
            case MyWeatherReporter:
                return MY_WEATHER_REPORTER;
            case CoolSms:
                return COOL_SMS;
            case VLauncher:
                return V_LAUNCHER;
            case HiKeyboard:
                return HI_KEYBOARD;
            case StickerPhotoEditor:
                return STICKER_PHOTO_EDITOR;
            case AlphaSecurity:
                return ALPHA_SECURITY;
            case LetsClean:
                return LETS_CLEAN;
            case CSASecurityPlus:
                return CSA_SECURITY_PLUS;
            case BlueBattery:
                return BLUE_BATTERY;
            case DoomRacing:
                return DOOM_RACING;
            case BubbleFish:
                return BUBBLE_FISH;
            case CSToucher:
                return CS_TOUCHER;
            case SuperSecurity:
                return SUPER_SECURITY;

            // The resource name here matches XML_NAME_PLUGIN_PRODUCT_ID. If the host app defines
            // no such integer, getIdentifier returns 0 and getInteger then throws
            // Resources.NotFoundException, so any type without a case depends on that resource
            // existing.
            default:
                // 未列出的类型从资源配置中读取插件产品id
                int id = context.getResources().getIdentifier("cfg_chargelocker_plugin_product_id", "integer", context.getPackageName());
                int newPluginProductionId = context.getResources().getInteger(id);
                LogUtils.d("PluginProductID", "新初始化插件ID:" + newPluginProductionId);
                return newPluginProductionId;
        }
    }

    /**
     * <br> 功能简述: 初始化是否使用测试产品标志
     */
    public static void initUseTestPluginProductId(Context context) {
        /**
         * 未开启测试标志时,仍能通过创建FLAG文件方式强制使用测试产品
         */
        if (!sIsUseTestPluginProductId) {
            // This only ever moves the flag from false to true; an already-on flag is never turned
            // off here. Call it before getPluginProductId so that a marker file left by
            // setUseTestPluginProductId takes effect in a fresh process.
            File file = new File(context.getCacheDir(), FLAG);
            if (file.exists()) {
                sIsUseTestPluginProductId = true;
            }
        }
    }

    /**
     * <br> 功能简述:获取是否使用测试产品标志
     */
    public static boolean isUseTestPluginProductId() {
        // Reports the current static flag, which the class-load DevHelper check,
        // initUseTestPluginProductId or the setter may have changed.
        return sIsUseTestPluginProductId;
    }

    /**
     * <br> 功能简述:设置是否使用测试插件Id，并同步创建或删除FLAG文件
     */
    public static void setUseTestPluginProductId(Context context, boolean isUseTestPluginProductId) {
        // Updates the in-memory flag at once and mirrors it to the cache-dir file, so
        // initUseTestPluginProductId in a later process sees the same choice. Turning it off
        // deletes the file; otherwise the next init would switch test mode back on.
        sIsUseTestPluginProductId = isUseTestPluginProductId;
        LogUtils.i("dev", "使用插件测试产品：" + isUseTestPluginProductId);
        File file = new File(context.getCacheDir(), FLAG);
        if (sIsUseTestPluginProductId) {
            FileUtils.createFile(file.getAbsolutePath(), false);
        } else {
            FileUtils.deleteFile(file.getAbsolutePath());
        }
    }

}
