/*
 * Keeps a layer of tappable frames over the centre player in step with the short theme text being
 * edited. showLayer either adds the fragment with the theme id in its arguments, or updates the id
 * of the one already there, shows it and rebuilds its frames. Once its view exists, the fragment
 * watches ShortThemeManager's current item and builds the frames from that theme's texts. A tap
 * writes the item back to the manager, and the watch then highlights its frame, so the manager's
 * LiveData is the only state shared with the text panel.
 */
package com.video.master.function.edit.keytheme.shorttheme.font;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.video.master.R;
import com.video.master.base.fragment.FragmentUtil;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditCenterManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;

import java.util.List;

/**
 * Over the preview of a short theme: a frame around each of the theme's texts (where the theme
 * draws it, or one under the other until it has been drawn). Tapping a frame makes that text the
 * one edited; the edited text's frame is highlighted.
 */
public class ShortThemeTextLayerFragment extends VideoEditBaseFragment {
    private static final String TAG = ShortThemeTextLayerFragment.class.getName();
    private static final String KEY_THEME_ID = "theme_id";

    private FrameLayout rootView;

    /** Shows the text frames of the theme in the center player, adding the layer if needed. */
    public static void showLayer(int themeId, VideoEditCenterManager hub) {
        if (hub == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt(KEY_THEME_ID, themeId);
        Fragment existing = hub.getFragmentManager().findFragmentByTag(TAG);
        if (existing instanceof ShortThemeTextLayerFragment) {
            ShortThemeTextLayerFragment layer = (ShortThemeTextLayerFragment) existing;
            // The found fragment's own arguments get the new id, because buildFrames reads the
            // theme from its arguments.
            layer.getArguments().putInt(KEY_THEME_ID, themeId);
            hub.getFragmentManager().beginTransaction().show(layer).commitAllowingStateLoss();
            // The frames are rebuilt here directly rather than through a lifecycle callback.
            // buildFrames does nothing while the fragment has no view yet.
            layer.buildFrames();
        } else {
            FragmentUtil.addFragment(hub, new ShortThemeTextLayerFragment(), args,
                    R.id.fragment_edit_center_video_player, false);
        }
    }

    public static void hideLayer(FragmentManager manager) {
        Fragment layer = manager == null ? null : manager.findFragmentByTag(TAG);
        if (layer != null) {
            manager.beginTransaction().hide(layer).commitAllowingStateLoss();
        }
    }

    public static void removeLayer(FragmentManager manager) {
        Fragment layer = manager == null ? null : manager.findFragmentByTag(TAG);
        if (layer != null) {
            manager.beginTransaction().remove(layer).commitAllowingStateLoss();
        }
    }

    /**
     * A bare FrameLayout is used as the root, so frames can be placed by margins in canvas pixels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer is tied to the view's lifecycle and goes with the view. It re-highlights
        // whenever the edited text changes, including from a tap here.
        ShortThemeManager.getInstance().getCurrentItem().observe(getViewLifecycleOwner(), item -> highlight(item));
        buildFrames();
    }

    private void buildFrames() {
        if (rootView == null || getArguments() == null) {
            return;
        }
        // Old frames are cleared first, so a rebuild (for example for a new theme id) never leaves
        // duplicate frames.
        rootView.removeAllViews();
        // the texts' places are on the theme's canvas: the video's surface, centred in the player
        ViewGroup.LayoutParams surface = getPlayerFragment().getSurfaceView().getLayoutParams();
        rootView.setLayoutParams(new FrameLayout.LayoutParams(surface.width, surface.height, Gravity.CENTER));
        List<TextThemeData> items = ShortThemeManager.getInstance().getTextItems(getArguments().getInt(KEY_THEME_ID));
        LinearLayout stacked = new LinearLayout(rootView.getContext());
        stacked.setOrientation(LinearLayout.VERTICAL);
        stacked.setGravity(Gravity.CENTER);
        rootView.addView(stacked, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (TextThemeData item : items) {
            TextView frame = new TextView(rootView.getContext());
            frame.setText(ShortThemeManager.getInstance().resolveText(getArguments().getInt(KEY_THEME_ID), item.getText(), item.getDefaultText()));
            // The text is transparent: it only gives a wrapped frame its size, while the theme
            // draws the visible text.
            frame.setTextColor(Color.TRANSPARENT);
            frame.setTag(item);
            frame.setOnClickListener(v -> {
                // Both LiveData values are set. The current item reaches this fragment's observer,
                // which then redraws the borders.
                ShortThemeManager.getInstance().getCurrentItem().setValue(item);
                ShortThemeManager.getInstance().getSelectedLayer().setValue(item);
            });
            RectF rect = item.getRect();
            // An empty rect (zero or negative width or height) means no place has been bound for
            // the text yet. Such texts go into the centred vertical stack instead.
            if (rect.isEmpty()) {
                stacked.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // The float rect is cut to whole pixels. For example, (100.7, 40.2, 300.9, 90.5)
                // gives a 200 x 50 frame at margins 100 and 40.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) rect.width(), (int) rect.height());
                params.leftMargin = (int) rect.left;
                params.topMargin = (int) rect.top;
                rootView.addView(frame, params);
            }
        }
        // New frames have no border yet, and the observer fires only on changes, so the highlight
        // is applied now.
        highlight(ShortThemeManager.getInstance().getCurrentItem().getValue());
    }

    /** Draws the edited text's frame in the accent colour and the others in white. */
    private void highlight(TextThemeData current) {
        highlightIn(rootView, current);
    }

    private void highlightIn(ViewGroup group, TextThemeData current) {
        if (group == null) {
            return;
        }
        float density = group.getResources().getDisplayMetrics().density;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // This recursion reaches the frames held inside the stacked LinearLayout.
            if (child instanceof ViewGroup) {
                highlightIn((ViewGroup) child, current);
            } else if (child.getTag() instanceof TextThemeData) {
                GradientDrawable border = new GradientDrawable();
                // The match is by reference, so the current item must be the same object as the
                // frame's tag. The stroke is 2 dp, for example 6 px at density 3.
                border.setStroke(Math.round(2 * density), child.getTag() == current ? Color.parseColor("#FF4FA3FF") : Color.WHITE);
                child.setBackground(border);
            }
        }
    }
}
