package com.cs.bd.infoflow.sdk.core.activity.base;

import android.os.Bundle;

/** Stands where no proxy could be made: the screen closes at once. */
public class DefaultActivityProxy extends ActivityProxy {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().finish();
    }
}
