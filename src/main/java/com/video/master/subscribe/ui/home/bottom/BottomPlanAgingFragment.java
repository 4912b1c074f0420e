/*
 * Reuses BottomPlan10Fragment's panel with an aging-specific title and HTML description taken from
 * application string resources. It also widens the description view after the parent inflates the
 * layout.
 */
package com.video.master.subscribe.ui.home.bottom;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.application.WowApplication;

public class BottomPlanAgingFragment extends BottomPlan10Fragment{
    @Override
    protected CharSequence getDescriptionText() {
        return Html.fromHtml(WowApplication.getApplication().getString(R.string.subscribe_aging_description));
    }

    @Override
    protected CharSequence getTitleText() {
        return WowApplication.getApplication().getString(R.string.subscribe_aging_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates and returns the view. The description must sit directly in a
        // ConstraintLayout for the cast below to succeed.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View descriptionView = view.findViewById(R.id.subscribeDescription);
        // Stretches the description between the parent edges, with 40dp side margins.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) descriptionView.getLayoutParams();
        // MATCH_CONSTRAINT lets the start and end constraints set the width. Params set before the
        // view is returned apply on its first layout.
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftMargin = DrawUtils.dip2px(40f);
        layoutParams.rightMargin = DrawUtils.dip2px(40f);

        return view;
    }
}
