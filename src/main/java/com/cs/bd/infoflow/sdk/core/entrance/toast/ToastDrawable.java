package com.cs.bd.infoflow.sdk.core.entrance.toast;

import com.cs.bd.infoflow.sdk.core.entrance.bar.RoundDrawable;

/** The toast entrance's background: the bar's rounded rectangle. */
public class ToastDrawable extends RoundDrawable {
    public ToastDrawable(float radius) {
        super(radius);
    }
}
