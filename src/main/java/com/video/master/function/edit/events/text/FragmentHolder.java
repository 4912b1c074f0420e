/*
 * Carries one BaseFragment, given at construction and read back unchanged through getFragment.
 */
package com.video.master.function.edit.events.text;

import com.video.master.base.fragment.BaseFragment;

public class FragmentHolder {
    private BaseFragment fragment;

    public FragmentHolder(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public BaseFragment getFragment() {
        return fragment;
    }
}
