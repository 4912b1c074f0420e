package com.cs.bd.dyload.pl.chargelocker;

/** The host products that the charge-locker plugin knows; PluginProductID maps each to its plugin id. */
public enum CLProductType {
    DefaultProduct,
    AlphaSecurity, AppLocker, BlueBattery, BubbleFish, CSACleaner, CSASecurity, CSASecurityPlus,
    CSBatteryPlus, CSCaller, CSDIAL, CSKeyboard, CSKeyboardOld, CSKeyboardPro, CSLauncher, CSLocker,
    CSMultiple, CSMusic, CSNBrowser, CSNLauncher, CSNLauncherPay, CSNetworkSecurity, CSNews,
    CSPowerMaster, CSPowerMasterPro, CSSecurity, CSToucher, CSTransfer, CSWeather, CSZBoost,
    CSZCamera, CSZLauncher, CSsms, ColorJump, CoolSms, DoomRacing, HiKeyboard, KittyPlay, LetsClean,
    MusicPlayerMaster, MyWeatherReporter, PrivacyButler, SPhotoEditor, StickerPhotoEditor,
    SuperSecurity, VLauncher
}
