/*
 * Base for the magic video fragments: it inflates the subclass's layout, then hands control to
 * initViews once the root view exists. It also offers a view lookup on that root and a handler for
 * delayed tasks, whose pending tasks are dropped in onDestroy.
 */
package com.video.master.function.magicvideo.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.base.BaseModuleFragment;

public abstract class BaseMagicFragment extends BaseModuleFragment<MagicFragmentHost> {

    private View rootView;
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The root is stored before initViews runs, so findViewById already works inside
        // initViews.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runDelayed task, so none of them fires after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initViews(@Nullable Bundle savedInstanceState);

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findViewById(@IdRes int id) {
        View rootView = this.rootView;
        // Returns null when called before onCreateView has inflated the root.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void runDelayed(Runnable runnable, long delayTime) {
        handler.postDelayed(runnable, delayTime);
    }

}
