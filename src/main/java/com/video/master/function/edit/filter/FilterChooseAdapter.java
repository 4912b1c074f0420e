/*
 * Binds FilterManager's visible filters into rows with a name, a preview and a pro badge, and
 * tracks one selected row. selectedPosition mirrors the bean whose selected flag is set, with -1
 * meaning none. setData recomputes it, and a row tap moves both the flag and the index before
 * notifying the listener. Previews load through BannerHelper, and FilterImageCallback places the
 * result.
 */
package com.video.master.function.edit.filter;

import android.content.Context;
import android.widget.TextView;
import android.view.View;
import android.widget.ImageView;

import com.video.master.R;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.image.filter.FilterBean;
import com.video.master.image.filter.FilterManager;
import com.video.master.media.preview.BannerHelper;
import com.video.master.subscribe.PayManager;

import java.util.List;

public class FilterChooseAdapter extends BaseAdapter<FilterBean, BaseViewHolder> {

  private int selectedPosition;
  private final BannerHelper imageLoader;
  private OnItemSelectListener itemSelectListener;

  private void notifySelectedChanged() {
    if (selectedPosition != -1) {
      notifyItemChanged(selectedPosition);
    }
  }

  private void clearPreviousSelection() {
    if (selectedPosition != -1) {
      mData.get(selectedPosition).setSelected(false);
    }
  }

  @Override
  public void setData(List<FilterBean> list) {
    super.setData(list);
    int count = 0;
    for (FilterBean bean : list) {
      if (bean.isSelectedFlag()) {
        selectedPosition = count;
        return;
      }
      count++;
    }
    selectedPosition = -1;
  }

  @Override
  protected void convert(BaseViewHolder holder, FilterBean bean, final int position) {
    int filterType = bean.getFilterType();
    // Local filters are named by string resource, downloaded ones by their plain name.
    if (bean.isLocal()) {
      int nameResId = bean.getNameResId();
      ((TextView) holder.getView(R.id.edit_filter_tv)).setText(mContext.getResources().getString(nameResId));
    } else {
      ((TextView) holder.getView(R.id.edit_filter_tv)).setText(bean.getName());
    }
    boolean pro = bean.isPro();
    // The pro badge shows only for a pro filter while PayManager reports a subscription.
    if (pro && PayManager.isSubscribed()) {
      pro = true;
    } else {
      pro = false;
    }
    ImageView proIv = holder.itemView.findViewById(R.id.edit_filter_pro);
    proIv.setVisibility(pro ? View.VISIBLE : View.GONE);
    ImageView imageView = (ImageView) holder.getView(R.id.edit_filter_img);
    View bgView = holder.getView(R.id.edit_filter_img_bg);
    imageLoader.loadPreview(filterType, bean, new FilterImageCallback(FilterChooseAdapter.this, position, holder, imageView));
    // The highlight background follows selectedPosition at bind time.
    bgView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Order matters here. The old row is notified while selectedPosition still holds it, and
        // the index is updated before the rebinds run, so the old row loses the background and the
        // new row gains it. Any filter entry in WowFunctionManager is replaced by this bean's
        // effect, recorded as VIP when the bean is pro.
        clearPreviousSelection();
        mData.get(position).setSelected(true);
        FilterBean filterBean = mData.get(position);
        WowFunctionManager.removeFunction(WowFunction.Filter);
        if (filterBean.getEffect() != null) {
          if (filterBean.isPro()) {
            WowFunctionManager.recordVipFunction(filterBean.getEffect());
          } else {
            WowFunctionManager.recordFunction(filterBean.getEffect());
          }
        }
        notifySelectedChanged();
        notifyItemChanged(position);
        selectedPosition = position;
        if (itemSelectListener != null) {
          itemSelectListener.onItemSelected(position);
        }
      }
    });
  }

  public interface OnItemSelectListener {

    void onItemSelected(int position);
  }

  public FilterChooseAdapter(Context context) {
    super(context, R.layout.video_edit_filter_list_item, FilterManager.getVisibleFilters());
    selectedPosition = -1;
    this.imageLoader = new BannerHelper(this.mContext);
  }

  public void release() {
    if (imageLoader != null) {
      imageLoader.release();
    }
  }

  /**
   * Clears the flag and schedules the old row's rebind. By the time it rebinds, selectedPosition
   * is -1, so no row shows the background.
   */
  public void resetSelection() {
    clearPreviousSelection();
    notifySelectedChanged();
    selectedPosition = -1;
  }

  public void setItemSelectListener(OnItemSelectListener listener) {
    itemSelectListener = listener;
  }
}
