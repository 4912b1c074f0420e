/*
 * Adapter for mixed item types, where each item is handled by the first Strategy in a list whose
 * matches accepts it. That strategy's index is the view type, so creation, binding and clicks all
 * route to the same strategy by index. setStrategies must be called once with a non-empty list
 * before the RecyclerView asks for view types, and it links every strategy back to this adapter.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;

import java.util.List;

/**
 * 扩展 {@link SimpleRecyclerAdapter},添加item策略
 */
public abstract class StrategyRecyclerAdapter extends SimpleRecyclerAdapter<Object> {
    private List<? extends Strategy> strategies;
    /**
     * Shared by all items, so the debounce window also covers clicks on different rows.
     */
    private long lastClickTime = 0;

    public Strategy getStrategy(int viewType) {
        return strategies.get(viewType);
    }


    @Override
    protected void onBindItem(SimpleRecyclerViewHolder holder, int position, Object data, int viewType) {
        Strategy strategy = strategies.get(viewType);
        strategy.bindViewHolder(holder, data, position);
        onAfterBind(strategy, data, position);
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        // The first match wins: with strategies [text, any], a String gets 0 even though the
        // second would also accept it.
        int result = findStrategyIndex(o);
        if (result < 0) {
            throw new IllegalStateException("没有可以处理的item策略" + o);
        }
        return result;
    }

    @NonNull
    @Override
    protected SimpleRecyclerViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        Strategy strategy = strategies.get(viewType);
        return strategy.createViewHolder(getContext(), inflater, parent);
    }

    @Override
    protected void dispatchClick(View v, int position) {
        // The plain item listener fires on every click; only the strategy call below is debounced.
        super.dispatchClick(v, position);
        int vt = getItemViewType(position);
        // With a last handled click at 1000, a click at 1200 is ignored, while one at 1201 is
        // handled and becomes the new reference.
        long t = System.currentTimeMillis();
        // 200ms内的重复点击忽略
        if (t > lastClickTime + 200) {
            Strategy strategy = strategies.get(vt);
            Object item = getItem(position);
            strategy.onItemClick(v, position, item);
            onAfterClick(strategy, v, position, item);
            lastClickTime = t;
        }
    }

    public int findStrategyIndex(Object o) {
        int result = -1;
        for (int i = 0, size = strategies.size(); i < size; i++) {
            Strategy define = strategies.get(i);
            if (define.matches(o)) {
                result = i;
                break;
            }
        }
        return result;
    }

    public StrategyRecyclerAdapter setStrategies(List<? extends Strategy> strategies) {
        // Throws if the list is empty or if strategies were already set, so they can be assigned
        // only once.
        if (CollectionUtils.isEmpty(strategies) || !CollectionUtils.isEmpty(this.strategies))
            throw new IllegalStateException();
        this.strategies = strategies;
        for (Strategy s : strategies) {
            s.setAdapter(this);
        }
        return this;
    }

    protected void onAfterBind(Strategy strategy, Object object, int position) {
    }

    protected void onAfterClick(Strategy strategy, View view, int position, Object object) {
    }

    /**@param <T> 策略处理的数据类型 */
    @SuppressWarnings("unused")
    public abstract static class Strategy<T> {
        private StrategyRecyclerAdapter adapter;

        /**
         * 创建 Viewholder
         */
        public abstract SimpleRecyclerViewHolder createViewHolder(Context context, LayoutInflater inflater, ViewGroup parent);

        /**
         * 绑定数据
         */
        public abstract void bindViewHolder(SimpleRecyclerViewHolder holder, T object, int position);

        /**
         * 是否相匹配
         */
        public abstract boolean matches(Object object);

        /**
         * item的点击操作
         */
        public abstract void onItemClick(View view, int position, T object);

        /**
         * Returns null until the adapter has created its first holder, since the adapter captures
         * its context only then.
         */
        public Context getContext() {
            return adapter.getContext();
        }

        public StrategyRecyclerAdapter getAdapter() {
            return adapter;
        }
        public void setAdapter(StrategyRecyclerAdapter mAdapter) {
            adapter = mAdapter;
        }
    }
}
