/*
 * Horizontally scrollable tab strip kept in step with the info pager. setup builds one text tab
 * per pager page, tags each tab with its InfoPage, places a drawable behind the tabs that draws
 * the moving underline, and registers the strip as the pager's page-change listener. Tapping a
 * different tab switches pages, and tapping the current tab scrolls that page to the top and
 * refreshes it. Pager callbacks move the underline, re-sync the selected tab and scroll the strip
 * so the selected tab is visible.
 */
package com.cs.bd.infoflow.sdk.core.activity.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.InfoFlowColorRes;
import com.cs.bd.infoflow.sdk.core.InfoFlowIdRes;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.config.AdSettings;
import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.widget.FontTextView;

public class InfoFlowTabLayout extends HorizontalScrollView implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Sizes shared by every tab strip and computed once, on the first setup, from a 16 dp base.
     */
    private static float tabPadding;
    private static float indicatorWidth;
    private static float indicatorHeight;

    private TabIndicatorDrawable indicator;
    private LinearLayout tabContainer;
    private InfoFlowViewPager viewPager;
    /**
     * The tab view currently marked selected; it is set in setup and kept in step by clicks and
     * pager state changes.
     */
    View selectedTab;

    public InfoFlowTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoFlowTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View clickedView) {
        // Tapping the tab that is already selected scrolls its page to the top and starts a
        // refresh; the current page can be null, so it is checked first.
        if (selectedTab == clickedView) {
            InfoFlowPageView currentView = viewPager.getCurrentView();
            if (currentView != null) {
                currentView.scrollToTopAndRefresh();
            }
        } else {
            // Each tab's tag is the InfoPage set in setup, and the pager uses it to find the page.
            InfoPage infoPage = (InfoPage) clickedView.getTag();
            selectedTab.setSelected(false);
            clickedView.setSelected(true);
            selectedTab = clickedView;
            viewPager.setCurrentItem(infoPage);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabContainer = findViewById(InfoFlowIdRes.cl_infoflow_tabContainer);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // Every scroll state change re-derives the selected tab from the pager's current item, so
        // swipes keep the highlight correct.
        int currentItem = viewPager.getCurrentItem();
        View tabView = tabContainer.getChildAt(currentItem);
        if (selectedTab != null) {
            selectedTab.setSelected(false);
            selectedTab = null;
        }
        tabView.setSelected(true);
        selectedTab = tabView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example: halfway from page 1 to page 2 gives an offset of 1.5, and the underline is
        // drawn between those two tabs.
        indicator.setOffset(position + positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug("InfoFlowTabLayout", "onPageSelected: " + position);
        View view = tabContainer.getChildAt(position);
        int left = view.getLeft();
        int right = view.getRight();
        int scrollX = getScrollX();
        // Scrolls the strip just enough to reveal the selected tab: with width 400, scrollX 0 and
        // a tab spanning 320 to 520, it scrolls to 120. A tab to the left of the visible area is
        // aligned to the left edge.
        if (right > getWidth() + scrollX) {
            smoothScrollTo(right - getWidth(), 0);
        } else if (left < scrollX) {
            smoothScrollTo(left, 0);
        }

        // Both tab-view reports are sent only when page 0 becomes selected and page material 0 is
        // set.
        if (position == 0 && !TextUtils.isEmpty(AdSettings.getInstance(getContext()).getPageMaterial(0))
                && !TextUtils.isEmpty(AdSettings.getInstance(getContext()).getPageMaterial(0))) {
            StatisticsReporter.reportTabView(getContext(), 2);
            StatisticsReporter.reportTabView(getContext(), 1);
        }

    }

    /**
     * Must run after onFinishInflate, and the pager needs at least one page because tab 0 is
     * selected without a null check.
     */
    public void setup(InfoFlowViewPager viewPager) {
        this.viewPager = viewPager;
        DrawUtils.resetDensity(getContext());
        // Example at density 3: tabPadding is 48 px, indicatorWidth 12 px and indicatorHeight 48
        // px. The drawable uses indicatorWidth as the bar's thickness and indicatorHeight as the
        // inset trimmed from each side of a tab.
        if (tabPadding == 0) {
            tabPadding = DrawUtils.dip2px(16);
            indicatorWidth = tabPadding / 16 * 4;
            indicatorHeight = tabPadding;
        }
        ColorStateList colorStateList = getResources().getColorStateList(InfoFlowColorRes.cl_infoflow_tab);
        int adapterCount = viewPager.getAdapterCount();
        for (int i = 0; i < adapterCount; i++) {
            InfoPage infoPage = viewPager.getInfoPage(i);
            FontTextView textView = new FontTextView(getContext());
            textView.setText(infoPage.getName());
            textView.setTextColor(colorStateList);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.applyBoldRegularFont();
            textView.setGravity(Gravity.CENTER);
            textView.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
            textView.setTag(infoPage);
            textView.setOnClickListener(this);
            tabContainer.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        indicator = new TabIndicatorDrawable(tabContainer, indicatorWidth, indicatorHeight);
        // The indicator is the container's background, so it is drawn across the tab row beneath
        // the text.
        tabContainer.setBackgroundDrawable(indicator);
        viewPager.addOnPageChangeListener(this);
        selectedTab = tabContainer.getChildAt(0);
        selectedTab.setSelected(true);
        indicator.setOffset(0);
    }

    /**
     * Draws the underline from cached tab geometry and a fractional page offset supplied by the
     * pager.
     */
    private static class TabIndicatorDrawable extends Drawable {

        private final RectF rect = new RectF();
        private final Paint paint;
        private final int thickness;
        private final int inset;
        private final LinearLayout tabContainer;
        private float fraction;
        /**
         * After the first draw, each entry holds half the underline width for a tab, and
         * tabCenters holds each tab's center measured from the container's left edge.
         */
        private int[] tabWidths;
        private float[] tabCenters;

        public TabIndicatorDrawable(LinearLayout tabContainer, float indicatorWidth, float indicatorHeight) {
            this.tabContainer = tabContainer;
            this.thickness = (int) indicatorWidth;
            this.inset = (int) indicatorHeight;
            paint = new Paint();
            paint.setColor(0xff6276ff);
        }

        public TabIndicatorDrawable setOffset(float offset) {
            this.fraction = offset;
            invalidateSelf();
            return this;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            if (width > 0 && height > 0) {
                // Geometry is measured only once, at the first draw on a non-empty canvas, so tabs
                // that are added or resized later are not reflected.
                if (tabWidths == null) {
                    int childCount = tabContainer.getChildCount();
                    tabWidths = new int[childCount];
                    tabCenters = new float[childCount];

                    for (int i = 0; i < childCount; i++) {
                        tabWidths[i] = tabContainer.getChildAt(i).getWidth();
                        float x = 0;
                        for (int j = 0; j < i; j++) {
                            x += tabWidths[j];
                        }
                        // Example: tab widths of 200 and 300 give centers of 100 and 350.
                        x += (tabWidths[i] >> 1);
                        tabCenters[i] = x;
                    }
                    // Each underline is the tab width minus the inset on both sides, then halved:
                    // with an inset of 48, 200 becomes 52 and 300 becomes 102.
                    int x2 = (inset << 1);
                    for (int i = 0; i < childCount; i++) {
                        tabWidths[i] = (tabWidths[i] - x2) >> 1;
                    }
                }
                int fractionInt = (int) fraction;
                float fractionIntFloat = fractionInt;
                // A whole-number offset draws one tab's underline; a fractional offset
                // interpolates between the tab at its floor and the next tab.
                int fractionInt2 = fraction > fractionIntFloat ? (fractionInt + 1) : fractionInt;

                float centerX;
                float halfW;
                if (fractionInt == fractionInt2) {
                    centerX = tabCenters[fractionInt];
                    halfW = tabWidths[fractionInt];
                } else {
                    float startCenterX = tabCenters[fractionInt];
                    float endCenterX = tabCenters[fractionInt2] - tabCenters[fractionInt];
                    float dx = fraction - fractionIntFloat;
                    // Example: an offset of 0.5 between the two tabs above gives a centerX of 225
                    // and a half-width of 77, so the bar spans 148 to 302.
                    centerX = startCenterX + endCenterX * dx;
                    halfW = tabWidths[fractionInt] + (tabWidths[fractionInt2] - tabWidths[fractionInt]) * dx;
                }
                // The bar sits on the bottom edge, and its height is the thickness in pixels.
                rect.set(centerX - halfW, height - thickness, centerX + halfW, height);
                canvas.drawRect(rect, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // 0 is PixelFormat.UNKNOWN; this drawable also ignores alpha and color filter changes.
            return 0;
        }
    }

}
