/*
 * Shows an InfoItem row whose style equals getStyle, filling title and summary from the item, and
 * on tap opens the news page through ProxyActivity with the item packed as JSON. Subclasses change
 * only getStyle, so each style value maps to one strategy class while layout, binding and click
 * handling stay shared. The page given through setInfoPage is stored for subclasses and callers;
 * this class's own methods don't read it.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter.info;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.activity.base.ProxyActivity;
import com.cs.bd.infoflow.sdk.core.activity.news.NewsActivityProxy;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;
import com.video.master.R;

import org.json.JSONException;
import org.json.JSONObject;

/** A plain news row: title and summary; a tap opens the item on the news page. */
public class InfoContentItem extends StrategyRecyclerAdapter.Strategy<InfoItem> implements InfoPageAware {
    private InfoPage infoPage;

    /** The row style this strategy shows. */
    protected int getStyle() {
        return InfoItem.STYLE_CONTENT;
    }

    @Override
    public void setInfoPage(InfoPage infoPage) {
        this.infoPage = infoPage;
    }

    public InfoPage getInfoPage() {
        return infoPage;
    }

    @Override
    public SimpleRecyclerViewHolder createViewHolder(Context context, LayoutInflater inflater, ViewGroup parent) {
        return new SimpleRecyclerViewHolder(inflater.inflate(R.layout.cl_infoflow_item, parent, false));
    }

    @Override
    public void bindViewHolder(SimpleRecyclerViewHolder holder, InfoItem item, int position) {
        ((TextView) holder.findView(R.id.cl_infoflow_item_title)).setText(item.getTitle());
        ((TextView) holder.findView(R.id.cl_infoflow_item_summary)).setText(item.getSummary());
    }

    @Override
    public boolean matches(Object object) {
        // An InfoItem whose style differs from getStyle falls to another strategy, so one item
        // type can appear under several row classes.
        return object instanceof InfoItem && ((InfoItem) object).getStyle() == getStyle();
    }

    @Override
    public void onItemClick(View view, int position, InfoItem item) {
        Context context = view.getContext();
        JSONObject bean = new JSONObject();
        try {
            // The summary goes under the key content and the item id under extra; a null value
            // makes put remove the key rather than fail.
            bean.put("title", item.getTitle()).put("content", item.getSummary()).put("extra", item.getId());
        } catch (JSONException ignore) {
            // put with a non-null key never fails
        }
        Intent intent = ProxyActivity.createIntent(ProxyActivity.class, context, NewsActivityProxy.class)
                .putExtra(NewsActivityProxy.EXTRA_INFO_BEAN, bean.toString());
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
