package com.cs.bd.infoflow.sdk.core.noti.type;

import android.text.TextUtils;

/** The kind of a notification, carried as a number in its extra. */
public class NotiType {
    private final int value;

    private NotiType(int value) {
        this.value = value;
    }

    /** The type in the extra, or null when the extra holds no number. */
    public static NotiType parse(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        try {
            return new NotiType(Integer.parseInt(extra.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getValue() {
        return value;
    }
}
