package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts of the info flow's texts. */
public class ToastUtils {

    public static void show(Context context, int textRes) {
        Toast.makeText(context.getApplicationContext(), textRes, Toast.LENGTH_SHORT).show();
    }
}
