/*
 * Builds a scrollable row of tabs, one per style panel, and shows the selected panel's view in a
 * container below the tabs. Tab child i and panels.get(i) stay paired by creation order, and
 * selectPanel relies on this to recolor tabs. setWidget shares the edited sticker with every
 * panel. refreshPanels pushes every panel's bean values onto a sticker without needing their
 * views.
 */
package com.video.master.function.edit.textstyle;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class EditorTabsController {
    private final VideoEditTextFragment fragment;
    private final View rootView;
    private final HorizontalScrollView scrollLayout;
    private final LinearLayout tabContainer;
    private final FrameLayout editorContainer;
    private final Context context;
    private final List<EditorPanel> panels;
    private EditorPanel currentPanel;
    private TextEditStickerWidget widget;


    public EditorTabsController(VideoEditTextFragment fragment, View root) {
        this.rootView = root;
        this.fragment = fragment;
        this.context = fragment.getContext();
        panels = new ArrayList<>();

        scrollLayout = root.findViewById(R.id.scroll_layout);
        editorContainer = root.findViewById(R.id.fl_editor_container);
        tabContainer = root.findViewById(R.id.editor_tabs);

        // createPanels must run before buildTabs, because buildTabs iterates panels and selects
        // panels.get(0).
        createPanels();
        buildTabs();
    }

    private TextView createTabView() {
        SpecifiedTextView tabView = new SpecifiedTextView(context);
        // Unselected tab color. selectPanel restores the same value when a tab loses focus.
        tabView.setTextColor(0x63ffffff);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        tabView.setPadding(0, 0, DrawUtils.dip2px(26), 0);
        tabView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        return tabView;
    }

    private void buildTabs() {
        for (EditorPanel panel : panels) {
            TextView tab = createTabView();
            tab.setText(panel.getTitleResId());
            tabContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            tab.setOnClickListener(v -> selectPanel(panel));
        }
        // Selects the first panel at once. No widget is set yet, so its view is only created, not
        // loaded.
        selectPanel(panels.get(0));
    }

    private void createPanels() {
        // The order here sets the tab order and the indexes used by selectPanel and scrollToTab.
        panels.add(new TextColorPanel(fragment));
        panels.add(new StrokePanel(fragment));
        panels.add(new BackgroundColorPanel(fragment));
        panels.add(new ShadowPanel(fragment));
        panels.add(new AlignmentPanel(fragment));
        panels.add(new AlphaPanel(fragment));
    }

    private void scrollToTab(int index) {
        if (index == 0) {
            scrollLayout.smoothScrollTo(0, 0);
            return;
        }
        // Sums the widths of the tabs before index. For example, index 2 adds the widths of tabs 0
        // and 1. Before layout the widths are 0, so x stays 0 and no scroll happens.
        int x = 0;
        int c = tabContainer.getChildCount();
        for (int i = 0; i < c; i++) {
            x += tabContainer.getChildAt(i).getWidth();
            if (i == index - 1) {
                break;
            }
        }
        if (x > 0) {
            scrollLayout.smoothScrollTo(x, 0);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends EditorPanel> T findPanel(Class<T> clz) {
        for (EditorPanel panel : panels) {
            if (panel.getClass() == clz) {
                return (T) panel;
            }
        }
        return null;
    }

    public void setWidget(TextEditStickerWidget widget) {
        this.widget = widget;
        // Every panel gets the widget, but only the current panel reloads now. The others load
        // when they are selected.
        for (EditorPanel panel : panels) {
            panel.widget = widget;
        }
        if (currentPanel != null && widget != null) {
            currentPanel.loadFromWidget(widget);
        }
    }

    public void refreshPanels(TextEditStickerWidget stickerWidget) {
        if (stickerWidget.getTextBean() != null) {
            // Applies the bean's typeface first, then lets each panel push its own bean values.
            stickerWidget.setTextTypeface(stickerWidget.getTextBean());
        }

        for (EditorPanel panel : panels) {
            panel.applyToWidget(stickerWidget);
        }
    }

    public void selectPanel(EditorPanel panel) {
        // Selecting the panel already shown does nothing, so its view is not rebuilt or reloaded.
        if (currentPanel == panel) {
            return;
        }
        if (currentPanel != null) {
            // Restores the previous tab's color and removes its view before the new panel is
            // shown.
            int idx = panels.indexOf(currentPanel);
            ((TextView) tabContainer.getChildAt(idx)).setTextColor(0x63ffffff);
            editorContainer.removeAllViews();
        }

        currentPanel = panel;
        int index = panels.indexOf(panel);
        ((TextView) tabContainer.getChildAt(index)).setTextColor(Color.parseColor("#238bff"));

        View v = panel.createView();
        // Views are cached by the panels, so a view may still have a parent and must be detached
        // before it is added.
        ContextUtils.removeFromParent(v);
        editorContainer.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollToTab(index);
        // Loads the current sticker's values into the panel view that was just shown.
        if (widget != null) {
            currentPanel.loadFromWidget(widget);
        }
    }
}
