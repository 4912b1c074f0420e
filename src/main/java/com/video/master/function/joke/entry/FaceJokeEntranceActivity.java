/*
 * Hosts a four-tab screen in which a StuckTabLayout and a ViewPager2 stay in step. A tab click
 * moves the pager, and every page change, whether from a swipe or a click, runs onTabSelected.
 * That method reselects the tab, updates the guide button, reports statistics and may post a guide
 * dialog. Tabs 2 and 3 each have a guide that is posted with a delay on the decor view, shown once
 * per stored flag and cancelled in onDestroy. Permission results are forwarded to a
 * PermissionRequester built in onCreate.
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
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.guide.FaceJokeGuideDialog;
import com.video.master.function.joke.guide.MagicGuideDialog;
import com.video.master.function.magicvideo.entity.MagicVideoConst;
import com.video.master.statistics.StatisticsTools;
import com.video.master.stuck.StuckTabLayout;
import com.video.master.stuck.TitleItem;

import java.util.ArrayList;

public class FaceJokeEntranceActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager2 viewPager;
    private FunnyPagerAdapter pagerAdapter;
    private PermissionRequester permissionHelper;
    private StuckTabLayout tabLayout;
    /**
     * The runnable is kept in a field so the same reference can be removed from the decor view in
     * onDestroy.
     */
    private Runnable showFaceGuideRunnable = () -> FaceJokeGuideDialog.showGuide(FaceJokeEntranceActivity.this);
    private ImageView newImage;
    private int currentTab = 0;
    private boolean tabClicked = false;
    /**
     * Posts the face guide for tab 2 or the magic guide for tab 3 after 700 ms, unless that guide
     * was already shown; other tabs post nothing.
     */
    private void showGuideDialog() {

        if (currentTab == 2){
            if (FaceJokeHelper.isGuideShown()) {
                return;
            }
            getWindow().getDecorView().postDelayed(showFaceGuideRunnable, 700);
        }else if (currentTab == 3){
            if (MagicVideoConst.hasShownGuide()) {
                return;
            }
            getWindow().getDecorView().postDelayed(showMagicGuideRunnable, 700);
        }


    }

    private void initPager() {
        pagerAdapter = new FunnyPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        // Both swipes and setCurrentItem calls arrive here, and onTabSelected keeps the tab strip
        // in step with the pager.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });

        initTabListener();

        showGuideDialog();
    }

    private void initTabListener() {
        // tabClicked marks the coming page change as a click, so onTabSelected reports "1" instead
        // of "2" for a swipe. It is cleared there after one use.
        tabLayout.setOnStuckCategoryClickListener(index -> {
            // When the page actually changes, setCurrentItem leads to onPageSelected, which
            // records statistics and may post a guide for tabs 2 and 3.
            currentTab = index;
            tabClicked = true;
            viewPager.setCurrentItem(index);
            updateGuideButton(index);
        });
    }

    private Runnable showMagicGuideRunnable = () -> MagicGuideDialog.showGuide(FaceJokeEntranceActivity.this);


    private void initViews() {
        tabLayout = findViewById(R.id.function_tab);
        viewPager = findViewById(R.id.content_layout);
        newImage = findViewById(R.id.new_image);
        guideButton = findViewById(R.id.iv_joke_guide);
        // Hidden at start; updateGuideButton shows it only on tabs 2 and 3.
        guideButton.setVisibility(View.INVISIBLE);
        guideButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The new badge is removed here once the magic guide has been shown, and onTabSelected
        // also hides it when it posts that guide.
        if (MagicVideoConst.hasShownGuide()) {
            newImage.setVisibility(View.GONE);
        }
        // The order here fixes the indices used across this class: tabs 0 and 1 have no guide, tab
        // 2 uses the face joke guide and tab 3 the magic guide.
        ArrayList<TitleItem> items = new ArrayList<>();
        items.add(new TitleItem(getString(R.string.creative_video_title), R.drawable.ic_tab_beating));
        items.add(new TitleItem(getString(R.string.template_title), R.drawable.ic_tab_beating));
        items.add(new TitleItem(getString(R.string.face_joke_title), R.drawable.ic_power_white));
        items.add(new TitleItem(getString(R.string.vanish_magic), R.drawable.ic_power_white));
        tabLayout.setTabData(items);
    }

    private ImageView guideButton;

    private void updateGuideButton(int index) {
        // Indices 2 and above are the two tabs that have a guide. INVISIBLE keeps the button's
        // space in the layout.
        if (index >= 2) {
            guideButton.setVisibility(View.VISIBLE);
        } else {
            guideButton.setVisibility(View.INVISIBLE);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FaceJokeEntranceActivity.class));
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        ((TextView)findViewById(R.id.tv_title)).setText(R.string.template_video_entrance);
    }

    /**
     * Null until onCreate creates it; permission results reach it through
     * onRequestPermissionsResult.
     */
    public PermissionRequester getPermissionHelper() {
        return permissionHelper;
    }

    public void onTabSelected(int position) {
        String logString = "onPageSelected: position == " + position;

        logString = "onPageSelected: mTabClick == " + tabClicked;

        // currentTab is set first so onClick and the guide runnables see the page on screen, and
        // selectTab syncs the strip after a swipe.
        currentTab = position;
        tabLayout.selectTab(currentTab);
        updateGuideButton(currentTab);

        // The tab index is also the statistics detail. For example, swiping to tab 3 reports "3"
        // for f000_funny_list_show and the fields "2" and "3" for c000_funny_tab.
        String tabname = String.valueOf(position);

        if (currentTab == 2) {
            StatisticsTools.uploadEventDetail("f000_funny_list_show",tabname);
            if (tabClicked){
                tabClicked = false;
                StatisticsTools.uploadEventFields("c000_funny_tab","1",tabname);
            }else {
                StatisticsTools.uploadEventFields("c000_funny_tab","2",tabname);
            }

            if (FaceJokeHelper.isGuideShown()) {
                return;
            }
            // A tab change uses a 200 ms delay, shorter than the 700 ms used at startup.
            getWindow().getDecorView().postDelayed(showFaceGuideRunnable, 200);
        }else if (currentTab == 3){
            StatisticsTools.uploadEventDetail("f000_funny_list_show",tabname);
            if (tabClicked){
                tabClicked = false;
                StatisticsTools.uploadEventFields("c000_funny_tab","1",tabname);
            }else {
                StatisticsTools.uploadEventFields("c000_funny_tab","2",tabname);
            }

            if (MagicVideoConst.hasShownGuide()) {
                return;
            }
            getWindow().getDecorView().postDelayed(showMagicGuideRunnable, 200);
            // Reached only while the magic guide is unshown, because initViews already hid the
            // badge otherwise.
            newImage.setVisibility(View.GONE);
        } else if (currentTab == 1){
            StatisticsTools.uploadEventDetail("f000_funny_list_show",tabname);
            if (tabClicked){
                tabClicked = false;
                StatisticsTools.uploadEventFields("c000_funny_tab","1",tabname);
            }else {
                StatisticsTools.uploadEventFields("c000_funny_tab","2",tabname);
            }
        } else if(currentTab == 0){
            StatisticsTools.uploadEventDetail("f000_funny_list_show",tabname);
            if (tabClicked){
                tabClicked = false;
                StatisticsTools.uploadEventFields("c000_funny_tab","1",tabname);
            }else {
                StatisticsTools.uploadEventFields("c000_funny_tab","2",tabname);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back path sends this event without the tab detail that the back button adds.
        StatisticsTools.uploadEvent("c000_funny_list_back");
        finish();
        overridePendingTransition(0, R.anim.video_select_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                String name ;
                // The back button codes do not follow tab order: tab 0 gives "1", tab 1 gives "4",
                // tab 2 gives "2", tab 3 gives "3" and any other value gives "0".
                if(currentTab == 1){
                    name = "4";
                }else if (currentTab == 3) {
                    name = "3";
                } else if (currentTab == 2) {
                    name = "2";
                } else if (currentTab == 0) {
                    name = "1";
                } else {
                    name = "0";
                }
                StatisticsTools.uploadEventDetail("c000_funny_list_back",name);
                finish();
                overridePendingTransition(0, R.anim.video_select_exit);
                break;

            case R.id.iv_joke_guide:

                // The guide button is visible only on tabs 2 and 3; its detail is "1" for the face
                // guide and "2" for the magic guide.
                if (currentTab == 2) {
                    StatisticsTools.uploadEventDetail("c000_funny_guide_entr", "1");
                    FaceJokeGuideDialog.showGuide(this);
                } else if (currentTab == 3) {
                    StatisticsTools.uploadEventDetail("c000_funny_guide_entr", "2");
                    MagicGuideDialog.showGuide(this);
                }
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_joke_entrance);

        overridePendingTransition(R.anim.video_select_enter, R.anim.empty_anim);

        // Created before the pager is set up, so pages built from then on can reach it through
        // getPermissionHelper.
        permissionHelper = new PermissionRequester(this);

        initViews();
        initPager();
        StatisticsTools.uploadEventDetail("f000_funny_list_show",String.valueOf(3));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any guide runnable still pending, so no dialog is posted against a destroyed
        // activity.
        if (getWindow() != null) {
            getWindow().getDecorView().removeCallbacks(showFaceGuideRunnable);
            getWindow().getDecorView().removeCallbacks(showMagicGuideRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results so PermissionRequester can complete the requests it started.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
