/*
 * Shows a tabbed screen whose tabs and pages come from a server module, one page of face-swap
 * templates per tab. onCreate links the StuckTabLayout and the ViewPager2 both ways: a tab click
 * moves the pager, and a page change selects the tab, with currentIndex updated either way. It
 * then observes the LiveData of the shared static TabFetcher, and each delivered list goes to
 * showTabs. showTabs rebuilds the tab titles and hands the same list to FaceSwapPagerAdapter, so
 * tab i and page i always describe the same FaceSwapTab. Permission results are passed on to the
 * PermissionRequester created in onCreate.
 */
package com.video.master.function.joke.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.video.master.R;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.home.permission.PermissionRequester;
import com.video.master.function.joke.entity.FaceSwapTab;
import com.video.master.function.template.entity.TemplateDataParser;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.template.repo.BaseServerConfigFetcher;
import com.video.master.statistics.StatisticsTools;
import com.video.master.stuck.StuckTabLayout;
import com.video.master.stuck.TitleItem;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.util.ArrayList;
import java.util.List;

public class FaceSwapEntranceActivity extends BaseActivity implements View.OnClickListener {

    private StuckTabLayout tabLayout;
    private ViewPager2 viewPager;
    private FaceSwapPagerAdapter pagerAdapter;
    private PermissionRequester permissionHelper;
    private List<FaceSwapTab> tabs;
    private ImageView newImage;
    private int currentIndex = 0;
    /**
     * Static, so one fetcher and its LiveData are shared by every instance of this activity and
     * outlive each of them; a recreated activity observes the same source.
     */
    public static final TabFetcher tabFetcher = new TabFetcher();

    public static void start(Context context) {
        Intent intent = new Intent(context, FaceSwapEntranceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.template_tab_face_swap);
    }

    /**
     * Finishes directly instead of calling super, after logging the back event;
     * overridePendingTransition has to follow finish() to replace the default exit animation.
     */
    @Override
    public void onBackPressed() {
        StatisticsTools.uploadEvent("c000_funny_list_back");
        finish();
        overridePendingTransition(0, R.anim.video_select_exit);
    }

    /**
     * Only the back icon is handled here; unlike the system back path, it sends no statistics
     * event.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
            overridePendingTransition(0, R.anim.video_select_exit);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_face_joke_entrance);
        // The enter transition is set right after setContentView in onCreate, where it takes
        // effect for this activity's opening.
        overridePendingTransition(R.anim.video_select_enter, R.anim.empty_anim);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.template_tab_face_swap);

        tabLayout = findViewById(R.id.function_tab);
        viewPager = findViewById(R.id.content_layout);
        newImage = findViewById(R.id.new_image);
        findViewById(R.id.iv_joke_guide).setVisibility(View.GONE);
        permissionHelper = new PermissionRequester(this);
        pagerAdapter = new FaceSwapPagerAdapter(this);

        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive besides the visible one.
        viewPager.setOffscreenPageLimit(1);
        // The size check only guards the statistics lookup; the pager still receives every index,
        // and ViewPager2 clamps it to its own item range.
        tabLayout.setOnStuckCategoryClickListener(index -> {
            currentIndex = index;
            if (index < tabs.size()) {
                StatisticsTools.uploadEventField("c000_faceswap_class_cli", String.valueOf(tabs.get(index).id));
            }
            viewPager.setCurrentItem(index);
        });
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Swipes reach the tabs through this callback, and tab clicks return to it through
        // setCurrentItem, so both paths end with the tab selected and currentIndex set.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                tabLayout.selectTab(currentIndex);
            }
        });
        // Observed with the activity as owner, so updates arrive only while it is started and stop
        // on destroy; as with any LiveData, a value fetched earlier is delivered as soon as the
        // observer becomes active.
        tabFetcher.getLiveData(true).observe(this, tabs -> FaceSwapEntranceActivity.this.showTabs(tabs));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Keeps the list for the tab-click statistics and builds one title per tab in list order, so
     * tab positions match page positions; an empty list gives no tabs and zero pages.
     */
    private void showTabs(List<FaceSwapTab> tabs) {
        this.tabs = tabs;
        ArrayList<TitleItem> data = new ArrayList<>();
        for (FaceSwapTab tab : tabs) {
            data.add(new TitleItem(tab.name, 0));
        }
        tabLayout.setTabData(data);
        pagerAdapter.setTabs(tabs);
    }

    private static class TabFetcher extends BaseServerConfigFetcher<FaceSwapTab> {
        @Override
        public List<FaceSwapTab> parseResponse(List<? extends WowHttpModuleResBean<?>> moduleResBeans) {
            List<FaceSwapTab> tabs = new ArrayList<>();
            try {
                for (WowHttpModuleResBean<?> moduleBean : moduleResBeans) {
                    List<TemplateListData> list = TemplateDataParser.getResult((List<? extends WowHttpResourceBean>) moduleBean.getContents());
                    tabs.add(new FaceSwapTab((int) moduleBean.getId(), moduleBean.getName(), list));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tabs;
        }

        @Override
        public Class<FaceSwapTab> getItemClass() {
            return FaceSwapTab.class;
        }

        @Override
        public int getModuleId() {
            // Module id this fetcher asks the server config for.
            return 33490;
        }
    }
}
