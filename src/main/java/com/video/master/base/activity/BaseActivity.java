/*
 * A base activity for screens that don't manage fragments. It wraps the context through ViewPump,
 * serves resources from the language manager when one exists, and calls `onFirstResume` on the
 * first resume and again after each language change event. `runOnResume` queues work until the
 * activity is resumed. The language subscriber is registered in `onCreate` and unregistered in
 * `onDestroy`.
 */
package com.video.master.base.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.hideapplogo.HideAppLogoManager;
import com.video.master.language.LanguageHelper;
import com.video.master.language.event.LanguageChangedEvent;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 不带Fragment控制类的Activity基类：字体注入、多语言资源、首次onResume回调
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Makes sure `onFirstResume` runs from `onResume` only once per instance.
     */
    private boolean initialized = false;
    private final LanguageRegistrar registrar = new LanguageRegistrar();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(registrar);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregisterIfRegistered(registrar);
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        // Falls back to the platform resources whenever the app gives no language manager.
        LanguageHelper languageHelper = AppCore.getInstance().getLanguageManager();
        if (languageHelper == null) {
            return super.getResources();
        }
        return languageHelper.getLocalizedResources();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
            onFirstResume();
        }
        HideAppLogoManager.getInstance().onActivityResume();
        // Copies and then clears the queue before running it, so a task that calls `runOnResume`
        // while running is queued for the next resume.
        if (!resumeTasks.isEmpty()) {
            List<Runnable> tasks = new ArrayList<>(resumeTasks);
            resumeTasks.clear();
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    /**
     * Tasks waiting for the next `onResume`; only touched on the main thread.
     */
    private final List<Runnable> resumeTasks = new ArrayList<>();

    /**
     * Runs now when resumed, otherwise at the next onResume. Main thread only.
     */
    public void runOnResume(Runnable runnable) {
        // RESUMED is the highest state that counts here, so this runs at once only between
        // onResume and onPause.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            runnable.run();
        } else {
            resumeTasks.add(runnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HideAppLogoManager.getInstance().onActivityPause();
    }

    /**
     * 第一次onResume时调用，语言切换后再次调用
     */
    protected void onFirstResume() {
    }

    /**
     * The subscriber object, so that subclasses without @Subscribe methods can still register.
     */
    public class LanguageRegistrar {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(LanguageChangedEvent event) {
            // Runs on the main thread, so subclasses can rebuild their text for the new language
            // the same way they built it the first time.
            onFirstResume();
        }
    }
}
