/*
 * Base activity with the same controller flow as BaseFragmentActivity: createHost in onCreate,
 * getHost for attached BaseFragments, and new intents forwarded to the controller. It wraps the
 * context with ViewPump and runs onFirstResume once on the first resume and again on each
 * LanguageChangedEvent. It does not override getResources, has no activity-level openFragment, and
 * does not notify HideAppLogoManager.
 */
package com.video.master.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.video.master.application.EventBusHelper;
import com.video.master.language.event.LanguageChangedEvent;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类，负责生成对应的FragmentController
 */
public abstract class BaseLandFragmentActivity <T extends BaseFragmentController> extends FragmentActivity {

    /**
     * Null until onCreate; BaseFragment.attachHost ignores a null controller.
     */
    private T host = null;
    private BaseLandFragmentActivityRegistrar registrar;

    /**
     * Guards onFirstResume so it runs only on the first resume.
     */
    private boolean initialized = false;

    protected abstract T createHost();


    public final T getHost() {
        return host;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate; the registrar then subscribes to language events.
        host = createHost();
        registrar = new BaseLandFragmentActivityRegistrar(this);
        registrar.register();
    }



    @Override
    protected void onDestroy() {
        // Unsubscribed before super.onDestroy, so no language event reaches this activity after
        // that.
        registrar.unregister();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flips once per instance; only the language event reruns onFirstResume.
        if (!initialized) {
            initialized = true;
            onFirstResume();
        }
    }

    protected void onFirstResume() {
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

    
    /**
     * EventBus subscriber for this activity, registered in onCreate and unregistered in onDestroy.
     */
    class BaseLandFragmentActivityRegistrar {
        private BaseLandFragmentActivity activity;

        public BaseLandFragmentActivityRegistrar(BaseLandFragmentActivity activity) {
            this.activity = activity;
        }
        public void register() {
            EventBusHelper.register(this);
        }

        public void unregister() {
            EventBusHelper.unregisterIfRegistered(this);
        }

        /**
         * Runs on the main thread and reruns onFirstResume after a language change.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(LanguageChangedEvent event) {
            activity.onFirstResume();
        }
    }
}
