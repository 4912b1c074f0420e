/*
 * Base fragment that reports each lifecycle callback to a controller (host) and coordinates the
 * back key across nested fragments. The host comes from the constructor, or is a
 * DefaultBaseFragmentController. On inflate or attach it is replaced by the controller of an
 * enclosing BaseFragmentActivity or BaseLandFragmentActivity. A back press goes to visible child
 * BaseFragments from last to first, then to the host, then to the child back stack. The
 * backHandled flag tells a parent that the press was consumed even though false was returned.
 */
package com.video.master.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    /**
     * Receives the lifecycle callbacks and the open/close requests; attachHost can swap it for the
     * activity's controller.
     */
    private BaseFragmentController host = null;
    /**
     * True when a child or the host consumed the last back press while dispatchBackPressed
     * returned false; the parent reads it through isBackHandled.
     */
    private boolean backHandled = false;
    protected Context attachedContext;

    public BaseFragment(BaseFragmentController host) {
        this.host = host;
    }

    public BaseFragment() {
        // Gives a non-null host to fragments built through the no-argument constructor, as the
        // framework does when it re-creates them.
        this(new DefaultBaseFragmentController());
    }

    /**
     * Replaces the host only when the activity is one of the two base activities and offers a
     * non-null, different controller; otherwise the current host stays.
     */
    private void attachHost(Activity activity) {
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentController controller = ((BaseFragmentActivity) activity).getHost();
            if (controller != null && controller != this.host) {
                this.host = controller;
            }
        } else if (activity instanceof BaseLandFragmentActivity) {
            BaseFragmentController controller = ((BaseLandFragmentActivity) activity).getHost();
            if (controller != null && controller != this.host) {
                this.host = controller;
            }
        }
    }

    /**
     * 统一处理back键，先交给可见的子fragment处理
     */
    protected boolean dispatchBackPressed() {
        // Reset first so a result from an earlier press does not carry over.
        backHandled = false;
        FragmentManager childFm = getChildFragmentManager();
        if (childFm != null && childFm.getFragments() != null) {
            // Iterates a copy, so handling the press may change the child fragments without
            // disturbing the loop.
            List<Fragment> fragments = new ArrayList<Fragment>(childFm.getFragments());
            if (fragments.size() > 0) {
                // The last child in the list is asked first. With visible children [A, B], B is
                // asked; if B returns true, A is never reached.
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragments.get(i);
                    if (fragment != null && fragment.isVisible() && (fragment instanceof BaseFragment)) {
                        // 子fragment需要deal
                        if (((BaseFragment) fragment).dispatchBackPressed()) {
                            return true;
                        }
                        // The child's host consumed it: stop here, flag this level as handled too,
                        // and still return false.
                        if (((BaseFragment) fragment).isBackHandled()) {
                            backHandled = true;
                            return false;
                        }
                    }
                }
            }
        }

        // 由控制类处理
        if (host.handleBackPressed(this)) {
            backHandled = true;
            return false;
        }

        // Last resort, so it returns true only if a child back-stack entry was popped.
        return popChildBackStack();
    }

    /** The activity this fragment is attached to, or null before attach and after detach. */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public void closeFragment() {
        host.onFragmentClose(this);
    }

    public final void openFragment(Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
        host.openFragment(this, fragmentClass, bundle);
    }

    /**
     * Returns null before the view exists or after it is destroyed, instead of failing on
     * getView().
     */
    public final View findViewSafe(int id) {
        if (getView() == null) {
            return null;
        }
        return getView().findViewById(id);
    }

    /**
     * Fragment被显示时调用
     */
    protected void onShow(Bundle bundle) {

    }

    /**
     * Pops only while this fragment is resumed and visible and has child entries;
     * popBackStackImmediate runs at once and reports whether it popped.
     */
    protected boolean popChildBackStack () {
        FragmentManager childFm = getChildFragmentManager() ;
        if (childFm != null && isResumed() && isVisible() && childFm.getBackStackEntryCount() > 0) {
            return childFm.popBackStackImmediate();
        }
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Kept so subclasses can reach the context given at attach.
        attachedContext = context ;
        super.onAttach(context);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // The host is resolved before the callback, so the activity's controller is the one
        // notified.
        attachHost(activity);
        host.onFragmentInflate(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is resolved first, as in onInflate.
        attachHost(activity);
        host.onFragmentAttach(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host.onFragmentCreate(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        host.onFragmentActivityCreated(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        host.onFragmentViewCreated(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        host.onFragmentStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        host.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        host.onFragmentPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        host.onFragmentStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        host.onFragmentDestroy(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host.onFragmentDetach(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden flag is not passed; the controller can read it from isHidden().
        host.onFragmentHiddenChanged(this);
    }

    /**
     * 接收intent
     */
    protected void onIntentReceived(Intent intent){

    }

    /**
     * Package-private so a parent's dispatchBackPressed can read a child's result.
     */
    boolean isBackHandled() {
        return backHandled;
    }
}
