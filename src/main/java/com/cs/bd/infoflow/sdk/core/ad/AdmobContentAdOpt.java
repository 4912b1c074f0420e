/*
 * Singleton opt that claims NativeContentAd objects and destroys them on release. It requests the
 * same AdTypeSpec as AdmobInstallAdOpt, so which of the two opts takes a result depends only on
 * canHandle's type check and on the order of the opts in AdRequester.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdmobContentAdOpt extends AdOpt {
    public static final String TAG = "AdmobContentAdOpt";
    public static final AdmobContentAdOpt INSTANCE = new AdmobContentAdOpt();

    private AdmobContentAdOpt() {
        super(TAG, new AdTypeSpec(8, 3));
    }

    @Override
    public void prepare(Context context, IAdHelper.IAdLoader adLoader) throws Throwable {
        tellClass(NativeContentAd.class, MediaView.class);
    }

    @Override
    public boolean canHandle(Object adObject) {
        // This type check is what separates it from the install opt, because both share one ad
        // type spec.
        return adObject instanceof NativeContentAd;
    }


    @Override
    public void destroy(Object adObject) {
        super.destroy(adObject);

        ((NativeContentAd) adObject).destroy();
    }
}
