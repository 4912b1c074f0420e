/*
 * Chooses which of three entrance styles is active and keeps that choice in a static field shared
 * by every caller. get selects BAR when the app may draw overlays. Without that permission it
 * selects PROMPT when the configured entrance mode is 1, and TOAST otherwise. When the choice
 * changes, the previous entrance's impl is disabled before current is replaced. getImpl attaches
 * the caller's context and the constant to the impl on every call.
 */
package com.cs.bd.infoflow.sdk.core.entrance;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cs.bd.infoflow.sdk.core.config.AdSettings;
import com.cs.bd.infoflow.sdk.core.entrance.bar.BarEntrance;
import com.cs.bd.infoflow.sdk.core.entrance.prompt.PromptEntrance;
import com.cs.bd.infoflow.sdk.core.entrance.toast.ToastEntrance;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.PermissionUtils;

public enum InfoFlowEntrance {
    BAR(1, new BarEntrance()),
    TOAST(2, new ToastEntrance()),
    PROMPT(3, new PromptEntrance());

    public static final String TAG = "InfoFlowEntrance";

    /**
     * Null until the first get call, and after that always one of the three constants.
     */
    private static volatile InfoFlowEntrance current;
    private static final byte[] LOCK = new byte[0];
    private final int entranceIdx;

    private final EntranceImpl impl;

    InfoFlowEntrance(int entranceIdx, EntranceImpl impl) {
        this.entranceIdx = entranceIdx;
        this.impl = impl;
    }

    @NonNull
    public static synchronized InfoFlowEntrance get(Context context) {
        InfoFlowEntrance candidate = BAR;

        final boolean hasWinPermission = PermissionUtils.canDrawOverlays(context);
        Logger.debug(TAG, "show: 是否拥有悬浮窗权限：", hasWinPermission);

        if (!hasWinPermission) {
            // 没有悬浮窗权限时，根据配置选择 PROMPT 或 TOAST
            int offer = AdSettings.getInstance(context).getEntranceMode();
            if (offer == 1) {
                candidate = PROMPT;
            } else {
                candidate = TOAST;
            }
        }

        // The check is repeated inside LOCK so that only one caller disables the old impl and
        // switches current. For example, if current is BAR and overlay permission has been revoked
        // with entrance mode 1, BAR's impl is disabled and current becomes PROMPT.
        if (current != candidate) {
            synchronized (LOCK) {
                if (current != candidate) {
                    if (current != null) {
                        EntranceImpl impl = current.getImpl(context);
                        impl.disable();
                    }

                    current = candidate;
                    Logger.info(TAG, "get-> " + current.name() + " has been enabled");
                }
            }
        }
        return current;
    }

    public int getEntranceIdx() {
        return entranceIdx;
    }

    /**
     * attach runs on every call, not only the first, so the impl receives whatever context and
     * constant were passed most recently.
     */
    public EntranceImpl getImpl(Context context) {
        impl.attach(context, this);
        return impl;
    }
}
