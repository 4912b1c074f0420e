/*
 * Shows sticker categories as a horizontal scrolling tab strip: a fixed collage tab at child 0,
 * then one tab per category. Call setTabLayout first, which sets itemCount and containerWidth.
 * Then setCategories rebuilds every tab at a width that fits maxVisibleTabs across. The public
 * methods take zero-based category positions and shift them with offsetIndex past the collage tab,
 * while selectedIndex holds the shifted child index. A tab click nudges the scroll, moves the
 * highlight and reports the category index through OnTabClickListener, and the collage tab reports
 * onExtraTabClick.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.function.edit.text.bean.TextStickerCategoryBean;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.data.SubscribeProductIds;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class TabScrollerView extends FrameLayout {

    /**
     * This holds a copy of the last list given to setCategories, and hasChanged compares against
     * it.
     */
    private List<TextStickerCategoryBean> categories;
    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;
    private LayoutInflater inflater;
    private Context context;
    private OnTabClickListener tabClickListener;

    /**
     * This is a child index in tabContainer, counted with the collage offset.
     */
    private int selectedIndex = 0;
    private int tabWidth; //一个tab的宽度
    private int containerWidth; //scrollview 的宽度
    private int itemCount; //tab 中的数量
    /**
     * This many tabs fit across before the strip scrolls. With 6.5, half a tab shows at the edge.
     */
    private float maxVisibleTabs = 6.5f; //服务器下发的中设定的能够显示出来的个数

    public TabScrollerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.categories = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);

        // With attachToRoot true, the inflated layout becomes a child of this frame.
        View rootView = inflater.inflate(R.layout.tab_scrollerview_layout, this, true);
        tabContainer = (LinearLayout) rootView.findViewById(R.id.sticker_tab_contentview);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.sticker_tab_scrollview);
    }

    private void addCollageTab() {
        View view = inflater.inflate(R.layout.sticker_tab_image_layout, null, false);
        ImageView imgView = (ImageView) view.findViewById(R.id.sticker_tab_img);
        ImageView newIcon = view.findViewById(R.id.sticker_tab_img_new_icon);

        ImageView vipIcon = view.findViewById(R.id.vip_image);
        vipIcon.setVisibility(View.GONE);
        newIcon.setVisibility(View.GONE);

        imgView.setImageResource(R.drawable.ic_collage);
        // The collage tab shows its new badge until its first click stores this flag as true.
        boolean isClicked = AppCore.getInstance().getPrefs().getBoolean("key_click_collage_new_tag", false);
        if (!isClicked) {
            view.findViewById(R.id.sticker_tab_img_new_icon).setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(v -> {

            if (tabClickListener != null) {
                tabClickListener.onExtraTabClick();
            }
            view.findViewById(R.id.sticker_tab_img_new_icon).setVisibility(View.GONE);
            AppCore.getInstance().getPrefs().putBoolean("key_click_collage_new_tag", true);
        });

        // setTabLayout must have run first: with itemCount still 0, the integer division below
        // throws ArithmeticException. With containerWidth 1000, more than 6.5 items gives
        // (int)(1000/6.5) = 153, and 4 items gives 250 each.
        if (itemCount > maxVisibleTabs) {
            tabWidth = (int) (containerWidth / maxVisibleTabs);
        } else
            tabWidth = containerWidth / itemCount;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.addView(view, params);
    }

    public void addTab(TextStickerCategoryBean item, final int index, boolean isMend) {

        // The shifted position is used only for logging. The click handler passes the unshifted
        // index on.
        final int position = offsetIndex(index);

        View view = inflater.inflate(R.layout.sticker_tab_image_layout, null, false);
        // The view's tag holds the name, which getTagAt reads. The badge's tag holds the id, which
        // getStickerIdAt, clearNewTag and setSelectPosition read.
        view.setTag(item.getName());
        ImageView imgView = (ImageView) view.findViewById(R.id.sticker_tab_img);
        ImageView newIcon = view.findViewById(R.id.sticker_tab_img_new_icon);
        ImageView vipIcon = view.findViewById(R.id.vip_image);

        newIcon.setTag(item.getId());

        ArrayList<String> currentProductList = SubscribeProductIds.festivalProductIds;
        // The VIP badge shows only when isMend, the subscription state passed from setCategories,
        // is set and the id is in the festival product list.
        if (isMend && currentProductList.contains(String.valueOf(item.getId()))) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }

        DebugLog.warn("StickerCommonFragment", item.toString());
        // The new badge shows only for a category marked new that has not yet been recorded as
        // clicked.
        boolean isShowNewIcon = item.isNew() && !StickerMaterialManager.getInstance().isCategoryClicked(item.getId());
        DebugLog.warn("StickerCommonFragment", "position = " + position + "，需要显示new icon ：" + isShowNewIcon);
        // A non-zero resource id loads a local icon, and otherwise the icon URL is loaded. Both
        // use the same placeholder and skip transformation.
        if (item.getIconResId() != 0) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_sticker_holder);
            options.dontTransform();

            Glide.with(context.getApplicationContext())
                    .load(item.getIconResId())
                    .apply(options)
                    .into(imgView);
            if (isShowNewIcon) {
                newIcon.setVisibility(View.VISIBLE);
            }

        } else {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_sticker_holder);
            options.dontTransform();
            Glide.with(context.getApplicationContext())
                    .load(item.getIconUrl())
                    .apply(options)
                    .into(imgView);

            if (isShowNewIcon) {
                newIcon.setVisibility(View.VISIBLE);
            }
        }

        if (itemCount > maxVisibleTabs) {
            tabWidth = (int) (containerWidth / maxVisibleTabs);
            DebugLog.warn("StickerCommonFragment", "当前贴图个数" + itemCount + "大于服务器下发个数" + maxVisibleTabs + "，显示一行为" + maxVisibleTabs);
        } else {
            tabWidth = containerWidth / itemCount;
            DebugLog.warn("StickerCommonFragment", "当前贴图个数" + itemCount + "小于服务器下发个数" + maxVisibleTabs + "，显示一行为" + itemCount);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab's left edge in screen coordinates decides whether autoScroll shifts the
                // strip.
                int location[] = new int[2];
                v.getLocationOnScreen(location);
                autoScroll(location[0]);

                setSelectPosition(index);
                if (tabClickListener != null) {
                    tabClickListener.onTabSelected(index);
                }
            }
        });
        tabContainer.addView(view, params);
    }

    public void setCategories(List<TextStickerCategoryBean> categories) {
        // The categories argument must not be null, because addAll reads it before the size check
        // below.
        this.categories.clear();
        this.categories.addAll(categories);

        // All tabs are removed, the collage tab among them. With an empty list the strip stays
        // empty, and otherwise the collage tab goes back first so that categories start at child
        // 1.
        tabContainer.removeAllViews();

        if (categories != null && categories.size() > 0) {
            addCollageTab(); //添加拼图按钮
            boolean isMend = PayManager.isSubscribed();

            for (int index = 0; index < categories.size(); index++) {
                this.addTab(categories.get(index), index, isMend);
            }
            // This keeps the earlier selection. For example, selectedIndex 3 becomes category 2,
            // which setSelectPosition shifts back to child 3.
            this.setSelectPosition(getSelectPosition());
        }
    }

    private void autoScroll(int x) {
        // With tabWidth 150, a tab at x 620 scrolls the strip right by 150 and one at x 100
        // scrolls it left by 150. Between 150 and 600 nothing moves.
        if (x >= tabWidth * 4) {
            scrollView.scrollBy(tabWidth, 0);
        } else if (x <= tabWidth) {
            scrollView.scrollBy(-tabWidth, 0);
        }
    }

    public int getSelectPosition() {
        // This turns the child index back into a category index, so children 0 and 1 both give 0.
        return selectedIndex <= 0 ? 0 : selectedIndex - 1;
    }

    public String getStickerIdAt(int position) {
        position = offsetIndex(position);
        if (position > tabContainer.getChildCount()) {
            return "";
        }

        RelativeLayout viewItem = (RelativeLayout) tabContainer.getChildAt(position);
        ImageView view = viewItem.findViewById(R.id.sticker_tab_img_new_icon);
        // Adding "" turns the badge's id tag into a string, or "null" if the tag is unset.
        return view.getTag() + "";
    }

    public String getTagAt(int position) {
        position = offsetIndex(position);
        if (position > tabContainer.getChildCount()) {
            return "";
        }
        RelativeLayout viewItem = (RelativeLayout) tabContainer.getChildAt(position);
        return (String) viewItem.getTag();
    }

    public void clearNewTag(int position) {
        position = offsetIndex(position);
        if (position > tabContainer.getChildCount()) {
            return;
        }

        RelativeLayout viewItem = (RelativeLayout) tabContainer.getChildAt(position);
        // getChildAt returns null when the position equals the child count, and this check catches
        // that case.
        if (viewItem != null) {
            ImageView view = viewItem.findViewById(R.id.sticker_tab_img_new_icon);
            view.setVisibility(GONE);
            StickerMaterialManager.getInstance().markCategoryClicked((Long) view.getTag());
        }
    }

    /**
     * 判断传入的所有分类是否发生改变
     */
    public boolean hasChanged(List<TextStickerCategoryBean> newCategories) {
        //判断长度改变
        if (categories.size() != newCategories.size()) {
            // A different length counts as a change at once.
            return true;
        }
        //判断同一位置的id改变
        int count = 0;
        // Ids are compared position by position, so the same ids in the same order count as
        // unchanged even if other fields differ.
        while (count < categories.size()) {
            TextStickerCategoryBean item = categories.get(count);
            TextStickerCategoryBean newItem = newCategories.get(count);
            if (item.getId() != newItem.getId()) {
                return true;
            }
            count++;
        }
        return false;
    }

    public void scrollToTab(int position) {
        position = offsetIndex(position);
        if (tabContainer == null || tabContainer.getChildCount() < position + 1 || tabContainer.getChildAt(position) == null) {
            return;
        }
        int x = (int) tabContainer.getChildAt(position).getX();

        // A non-first tab at x 0 has not been laid out yet, so the offset is worked out instead.
        // For example, position 3 with tabWidth 150 jumps to 450.
        if (position != 0 && x == 0) {
            scrollView.scrollTo(tabWidth * position, 0);
        } else {
            scrollView.smoothScrollTo(x, 0);
        }

        // The position is already shifted, and subtracting 1 undoes the shift setSelectPosition
        // will apply, so the same child is highlighted.
        setSelectPosition(position - 1);

    }

    public void setTabLayout(int count, float maxVisibleTabs) {
        // The count is the number of categories, and one is added for the collage tab.
        this.itemCount = count + 1; //因为多了一个拼图
        this.maxVisibleTabs = maxVisibleTabs;
        // The strip's width is the screen width less one dimension resource.
        containerWidth = DensityUtils.getScreenWidth(context) - context.getResources().getDimensionPixelOffset(R.dimen.sticker_choose_tab_height);
    }

    public void setOnTabClickerListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    //因为第一个容器是拼图，所以下表相对于真实的数据有所偏移
    private int offsetIndex(int position) {
        // Category 0 maps to child 1, past the collage tab.
        return position + 1;
    }

    /**
     * This highlights one child and restores the background on all the others. The selected tab
     * also loses its new badge, and its category is recorded as clicked.
     */
    public void setSelectPosition(int position) {
        position = offsetIndex(position);
        if (position > tabContainer.getChildCount()) {
            return;
        }
        selectedIndex = position;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            RelativeLayout viewItem = (RelativeLayout) tabContainer.getChildAt(i);
            if (i == position) {
                viewItem.setBackgroundColor(ContextCompat.getColor(context, R.color.video_edit_sticker_tab_select_bg));

                ImageView view = viewItem.findViewById(R.id.sticker_tab_img_new_icon);
                view.setVisibility(GONE);
                StickerMaterialManager.getInstance().markCategoryClicked((Long) view.getTag());

            } else {
                viewItem.setBackgroundColor(ContextCompat.getColor(context, R.color.video_edit_sticker_top_bg));
            }
        }
    }

    /**
     * onTabSelected receives the zero-based category index, and onExtraTabClick is fired by the
     * collage tab.
     */
    public interface OnTabClickListener {
        void onTabSelected(int position);
        void onExtraTabClick();
    }
}
