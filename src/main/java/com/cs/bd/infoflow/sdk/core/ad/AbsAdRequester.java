package com.cs.bd.infoflow.sdk.core.ad;

import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;

/** The ad loader's listener with nothing done; AdRequester keeps the state. */
public abstract class AbsAdRequester implements IAdHelper.IAdListener {

    @Override
    public void onAdInfoFinish(boolean success, IAdHelper.IAdItem adItem) {
    }

    @Override
    public void onAdFail(int code) {
    }

    @Override
    public void onAdShowed(Object adObject) {
    }

    @Override
    public void onAdClicked(Object adObject) {
    }

    @Override
    public void onAdClosed(Object adObject) {
    }
}
