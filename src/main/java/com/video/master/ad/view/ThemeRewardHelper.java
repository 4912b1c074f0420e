/*
 * Singleton that waits for a theme download and then asks the theme panel to select that theme.
 * watchThemeDownload finds the EditThemeFragment by its class-name tag when no live fragment is
 * held, stores the theme's function and registers the single instance on the bus. On a successful
 * ThemeDownloadEvent the instance unregisters and, if the fragment is alive and not hidden, posts
 * ThemeSelectEvent with the stored function. Events in any other state are ignored and leave it
 * registered.
 */
package com.video.master.ad.view;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.video.master.application.EventBusHelper;
import com.video.master.function.TrackedFunction;
import com.video.master.function.edit.keytheme.EditThemeFragment;
import com.video.master.function.edit.keytheme.event.ThemeDownloadEvent;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.DownloadState;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 监听主题下载，下载完成后弹出引导
 */
public class ThemeRewardHelper {
    private WeakReference<Fragment> fragmentRef;
    private TrackedFunction pendingTheme;

    private void registerBus() {
        // The check makes repeated watch calls register only once.
        if (!EventBusHelper.isRegistered(instance)) {
            EventBusHelper.register(instance);
        }
    }

    public static void watchThemeDownload(OneKeyThemeData theme, Context context) {
        if (ThemeRewardHelper.instance.fragmentRef == null || ThemeRewardHelper.instance.fragmentRef.get() == null) {
            // The context must be a FragmentActivity or the cast throws; if no fragment carries
            // that tag, nothing is watched.
            Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(EditThemeFragment.class.getName());
            if (fragment == null) {
                return;
            }
            ThemeRewardHelper.instance.fragmentRef = new WeakReference<>(fragment);
        }
        // Overwrites any earlier pending theme, so only the latest watched theme is selected.
        ThemeRewardHelper.instance.pendingTheme = theme.getFunction();
        ThemeRewardHelper.instance.registerBus();
        DebugLog.debug("ThemeReward", "监视主题下载中");
    }

    public static void unregisterBus() {
        if (EventBusHelper.isRegistered(ThemeRewardHelper.instance)) {
            EventBusHelper.unregister(ThemeRewardHelper.instance);
        }
    }

    /**
     * Created when the class loads; every static method works through this one object.
     */
    private static ThemeRewardHelper instance = new ThemeRewardHelper();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeDownloadFinish(ThemeDownloadEvent event) {
        if (event.state != DownloadState.STATE_SUCCESS) return;
        // Unregisters before the fragment check, so even when the fragment is gone no later
        // download triggers it.
        unregisterBus();
        if (fragmentRef == null || fragmentRef.get() == null) {
            return;
        }
        if (!fragmentRef.get().isHidden()) {
            EventBusHelper.postEvent(new EditThemeFragment.ThemeSelectEvent(pendingTheme));
        } else {
            DebugLog.debug("ThemeReward", "主题栏被隐藏， 不弹出引导");
        }
    }
}
