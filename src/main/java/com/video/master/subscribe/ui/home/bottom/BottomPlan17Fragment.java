/*
 * Reuses BottomPlan16Fragment unchanged and adds a factory that stores the entrance under the
 * sub_entrance key the parent's onCreate reads.
 */
package com.video.master.subscribe.ui.home.bottom;

import android.os.Bundle;

public class BottomPlan17Fragment extends BottomPlan16Fragment {
    public static BottomPlan17Fragment newInstance2(String entrance) {
        BottomPlan17Fragment fragment = new BottomPlan17Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("sub_entrance", entrance);
        fragment.setArguments(bundle);
        return fragment;
    }
}
