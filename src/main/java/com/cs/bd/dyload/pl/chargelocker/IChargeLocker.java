/*
 * Declares what the plugin answers. Most queries and setters take a CLProductType and an extra
 * string. The two init calls take install, upgrade and channel data, and the command calls open
 * the locker screen or stop its service. It is a contract only: in this build
 * CLDyManagerProxy.getIChargeLocker returns null, so callers receive no instance.
 */
package com.cs.bd.dyload.pl.chargelocker;

import android.content.Context;

/**
 * What the charge-locker plugin (package com.cs.bd.clapp) offers once loaded; ChargeLockerAPI
 * hands each call on to it. The plugin implements it; the app never does.
 */
public interface IChargeLocker {
    boolean applyHolder(Context context, CLProductType productID, String extra);

    boolean canShowTipBox(Context context, CLProductType productID, String extra);

    boolean canShowUserLockerSwitch(Context context);

    void clearLocalHttpConfig(Context context);

    boolean getGuideAble(Context context, CLProductType productID, String extra);

    boolean getLockerADSwitch(Context context, CLProductType productID, String extra);

    boolean getLockerSwitch(Context context, CLProductType productID, String extra);

    /**
     * The only method here that returns an int; like a few others, it takes just a context and no
     * product type.
     */
    int getLockerSwitch4Constant(Context context);

    boolean getSetSwitchVisibility(Context context, CLProductType productID, String extra);

    void informPackageChange(Context context, String pkg);

    boolean initAPI(Context context, CLProductType productId, String googleAdId, long installTimeMillis, int upgrade, String buychannel, String buycTime, int channel, String entranceID);

    /**
     * The same arguments as initAPI plus userFrom, placed between buychannel and buycTime; being
     * an Integer rather than an int, it can carry null.
     */
    boolean initAPIWithUserFrom(Context context, CLProductType productId, String googleAdId, long installTimeMillis, int upgrade, String buychannel, Integer userFrom, String buycTime, int channel, String entranceID);

    void openChargeLockerActivity(Context context);

    void openChargeLockerActivityWithConfig(Context context, CLProductType productID, String extra);

    void reSetLockerSwitch(Context context);

    boolean setBuychannel(Context context, CLProductType productID, String channelID);

    /**
     * setBuychannel with the added Integer userFrom, passed last.
     */
    boolean setBuychannelAndUserFrom(Context context, CLProductType productID, String channelID, Integer userFrom);

    void setExtensionClazz(Context context, Class<?> clazz);

    boolean setGoogleAdId(Context context, CLProductType productID, String AD_id);

    void setGuide(Context context, CLProductType productID, String extra, boolean b);

    boolean setLockerADSwitch(Context context, boolean b);

    void setLockerSwitch(Context context, CLProductType productID, String extra, boolean b);

    boolean setShowChargeLockerScreenOnUsbIn(Context context, boolean b);

    void setShowLog(boolean isShow);

    boolean setSupportIronscr(Context context, boolean isAble);

    void setTestServer(Context context, boolean isTest);

    void stopChargeLockerService(Context context, long delay);
}
