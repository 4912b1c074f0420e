/*
 * Singleton opt that claims NativeAppInstallAd objects and destroys them on release. It shares its
 * AdTypeSpec with AdmobContentAdOpt, so one request can return either kind, and canHandle's type
 * check decides which opt receives the object.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

/**
 * <br>类描述: 程序安装类型广告
 */
public class AdmobInstallAdOpt extends AdOpt {
    public static final String TAG = "AdmobInstallAdMaker";
    public static final AdmobInstallAdOpt INSTANCE = new AdmobInstallAdOpt();

    private AdmobInstallAdOpt() {
        super(TAG, new AdTypeSpec(8, 3));
    }

    @Override
    public void prepare(Context context, IAdHelper.IAdLoader adLoader) throws Throwable {
        tellClass(NativeAppInstallAd.class, MediaView.class);

    }

    @Override
    public boolean canHandle(Object adObject) {
        // Only app-install native ads match here; content ads fall to the content opt.
        return adObject instanceof NativeAppInstallAd;
    }


    @Override
    public void destroy(Object adObject) {
        super.destroy(adObject);

        ((NativeAppInstallAd) adObject).destroy();
    }
}
