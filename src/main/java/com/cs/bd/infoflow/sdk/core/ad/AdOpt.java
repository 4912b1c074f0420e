package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;

/**
 * One ad network's ad kinds as the info flow handles them: which specs to request, whether a
 * loaded object is one of them, how it is shown and released.
 */
public abstract class AdOpt {
    private final String tag;
    private final boolean supportPlugin;
    private final boolean supportLocalSdk;
    private final AdTypeSpec[] adTypes;

    public AdOpt(String tag, AdTypeSpec... adTypeSpecs) {
        this(tag, true, true, adTypeSpecs);
    }

    public AdOpt(String tag, boolean supportPlugin, boolean supportLocal, AdTypeSpec... adTypeSpecs) {
        this.tag = tag;
        this.supportPlugin = supportPlugin;
        this.supportLocalSdk = supportLocal;
        this.adTypes = adTypeSpecs;
    }

    public String getTag() {
        return tag;
    }

    public AdTypeSpec[] getAdTypes() {
        return adTypes;
    }

    public boolean isSupportPlugin() {
        return supportPlugin;
    }

    public boolean isSupportLocalSdk() {
        return supportLocalSdk;
    }

    /** Throws when this network's classes can't be had, and then its specs are not requested. */
    public abstract void prepare(Context context, IAdHelper.IAdLoader adLoader) throws Throwable;

    public abstract boolean canHandle(Object adObject);

    public void destroy(Object adObject) {
    }

    public void setRefresh(Object adObject, @Nullable View adView, boolean refresh) {
    }

    /** Adds the ad's view to the parent, for opts that make one. */
    public void onAddToView(Object adObject, ViewGroup parent) {
        if (this instanceof AdViewMaker) {
            Context context = parent.getContext();
            View view = ((AdViewMaker) this).makeView(context, LayoutInflater.from(context), parent, adObject);
            if (view != null && view.getParent() == null) {
                parent.addView(view);
            }
        }
    }

    /** The ad network's classes that the request needs; naming them loads them, or throws here. */
    protected void tellClass(Class<?>... classes) throws ClassNotFoundException {
        for (Class<?> cls : classes) {
            if (cls == null) {
                throw new ClassNotFoundException(tag);
            }
        }
    }

    /** The same classes by name, as the host's class loader must find them. */
    protected void tellClientClass(Context context, String... classNames) throws ClassNotFoundException {
        for (String name : classNames) {
            Class.forName(name, false, context.getClassLoader());
        }
    }

    @Override
    public String toString() {
        return getClass().getName();
    }
}
