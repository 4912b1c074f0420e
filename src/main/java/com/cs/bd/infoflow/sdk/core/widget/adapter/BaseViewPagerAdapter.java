/*
 * PagerAdapter that builds each page's view once through createView and keeps it in a cache keyed
 * by position. instantiateItem fills the cache lazily and adds each new view to the ViewPager.
 * Later calls for the same position return the cached view, and that view itself serves as the
 * page key. Context, inflater and cache come from the first container seen.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseViewPagerAdapter<Item> extends PagerAdapter {
    private final ArrayList<Item> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Keyed by page position, and created on the first instantiateItem with room for the current
     * item count.
     */
    private SparseArray<View> views;
    private boolean dynamicPosition = true;

    @SuppressWarnings("unused")
    public BaseViewPagerAdapter(Item... items) {
        int size = CollectionUtils.size(items);
        this.items = new ArrayList<>(size);
        if (size > 0)
            Collections.addAll(this.items, items);
    }

    public BaseViewPagerAdapter() {
        this.items = new ArrayList<>();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NonNull
    protected abstract View createView(Context context, LayoutInflater inflater, ViewGroup container, int position, Item item);

    public final Item getItem(int position) {
        return items.get(position);
    }

    /**
     * 直接获得已经创建的view
     */
    public View getCachedView(int position) {
        return views != null ? views.get(position) : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (views != null) {
            // view不从container中移除，保留在缓存中复用
            View v = views.get(position);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat each page as moved on notifyDataSetChanged and call
        // instantiateItem again, which then hands back the cached view for that position.
        return dynamicPosition ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (context == null)
            context = container.getContext();

        if (inflater == null)
            inflater = LayoutInflater.from(container.getContext());

        if (views == null)
            views = new SparseArray<>(getCount());

        View v = views.get(position);
        if (v == null) {
            Item item = getItem(position);
            v = createView(context, inflater, container, position, item);
            // The view is cached before it is added. The container must be a ViewPager or the cast
            // below throws, and the -1, -1 sizes give the view match_parent size, appended after
            // existing children.
            views.put(position, v);
            ((ViewPager) container).addView(v, -1, -1);
        }
        return v;
    }
}
