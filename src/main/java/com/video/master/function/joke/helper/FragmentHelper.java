/*
 * Returns the fragment of a given class from the activity's fragment manager, finding it by a tag
 * equal to the class name. If there is none, it creates one, attaches the optional arguments and
 * adds it to the given container. The overload without a Bundle passes null arguments.
 */
package com.video.master.function.joke.helper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class FragmentHelper {
    static public <T extends Fragment> T getOrAddFragment(AppCompatActivity activity, Class<T> clazz, int container) {
        return getOrAddFragment(activity, clazz, container, null);
    }
    
    @SuppressWarnings("unchecked")
    static public <T extends Fragment> T getOrAddFragment(AppCompatActivity activity, Class<T> clazz, int container, Bundle arguments) {
        String tag = clazz.getName();
        // The lookup only sees fragments whose add transaction has already run; the commit below
        // is asynchronous.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            return (T) fragment;
        }else {
            // Fragment.instantiate builds the fragment through its public no-argument constructor.
            fragment = Fragment.instantiate(activity,clazz.getName());
            // Arguments are set only on a newly created fragment; a fragment that is found keeps
            // whatever arguments it already has.
            if (arguments != null) {
                fragment.setArguments(arguments);
            }
            activity.getSupportFragmentManager().beginTransaction().add(container,fragment,tag)
                    .commitAllowingStateLoss();
        }
        return (T) fragment;
    }
}
