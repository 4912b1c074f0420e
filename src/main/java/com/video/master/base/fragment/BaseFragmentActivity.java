/*
 * Base activity that builds its fragment controller through the subclass's createHost and exposes
 * it through getHost, so attached BaseFragments adopt it. The base context is wrapped by ViewPump,
 * and resources come from the language helper. onFirstResume runs on the first resume and again on
 * each LanguageChangedEvent delivered to an inner EventBus registrar. New intents and
 * activity-level fragment-open requests go to the controller, and HideAppLogoManager is told of
 * pause and resume.
 */
package com.video.master.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.hideapplogo.HideAppLogoManager;
import com.video.master.language.LanguageHelper;
import com.video.master.language.event.LanguageChangedEvent;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类，负责生成对应的FragmentController
 */
public abstract class BaseFragmentActivity<T extends BaseFragmentController> extends FragmentActivity {

    /**
     * Null until onCreate builds it; during that time getHost returns null.
     */
    private T host = null;

    /**
     * Guards onFirstResume so that onResume calls it only once per instance.
     */
    private boolean initialized = false;
    private BaseFragmentActivityRegistrar registrar;

    protected abstract T createHost();

    public final T getHost() {
        return host;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so layout inflation passes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller exists from here on; until then BaseFragment.attachHost sees null and
        // keeps its own controller.
        host = createHost();
        // The inner registrar, not the activity, is the EventBus subscriber.
        registrar = new BaseFragmentActivityRegistrar(this);
        registrar.register();
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so language events stop reaching this activity.
        registrar.unregister();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        HideAppLogoManager.getInstance().onActivityPause();
    }

    @Override
    public Resources getResources() {
        // Resources follow the language chosen in the app; when the helper is null, the
        // application's resources are used.
        LanguageHelper languageHelper = AppCore.getInstance().getLanguageManager();
        if(languageHelper == null){
            return WowApplication.getApplication().getResources();
        } else {
            return languageHelper.getLocalizedResources();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag flips on the first call, so later resumes skip onFirstResume; only language
        // events rerun it.
        if (!initialized) {
            initialized = true;
            onFirstResume();
        }
        HideAppLogoManager.getInstance().onActivityResume();
    }

    protected void onFirstResume() {
    }

    /**
     * Passes null as the source fragment because the request comes from the activity; it does
     * nothing before onCreate has built the host.
     */
    public final void openFragment(Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
        if (host != null) {
            host.openFragment(null, fragmentClass, bundle);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Each setContentView overload also sets a translucent window pixel format.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards the new intent to the controller.
        getHost().onIntentReceived(intent);
    }

    class BaseFragmentActivityRegistrar {
        private BaseFragmentActivity activity;

        public BaseFragmentActivityRegistrar(BaseFragmentActivity activity) {
            this.activity = activity;
        }
        public void register() {
            EventBusHelper.register(this);
        }

        public void unregister() {
            EventBusHelper.unregisterIfRegistered(this);
        }

        /**
         * Runs on the main thread and reruns onFirstResume, so subclasses rebuild their
         * first-resume state after a language change.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(LanguageChangedEvent event) {
            activity.onFirstResume();
        }
    }

}
