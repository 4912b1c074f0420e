/*
 * Keeps the attached Activity as a FaceJokeHost so subclasses reach shared joke state through
 * getJokeHost.
 */
package com.video.master.function.joke.base;

import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

public class BaseJokeFragment extends Fragment {
    private FaceJokeHost host;

    public FaceJokeHost getJokeHost() {
        return host;
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the hosting context is not a FaceJokeHost, and
        // getJokeHost returns null before attach.
        host = (FaceJokeHost) context;
    }
}
