/*
 * Receives preview results from BannerHelper for one row of FilterChooseAdapter. On success it
 * loads the returned path into the row's image with Glide, with animation disabled. On failure it
 * posts to the main thread and replaces the row's name with the download-failed string.
 */
package com.video.master.function.edit.filter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.R;
import com.video.master.application.ThreadUtils;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.media.preview.BannerHelper;

class FilterImageCallback implements BannerHelper.ImageLoadListener {
  final ImageView imageView;
  final BaseViewHolder holder;
  final int position;
  final FilterChooseAdapter adapter;

  FilterImageCallback(FilterChooseAdapter filterChooseAdapter,
                      int position, BaseViewHolder holder,
                      ImageView iv) {
    this.adapter = filterChooseAdapter;
    this.position = position;
    this.holder = holder;
    this.imageView = iv;
  }

  @Override
  public void onLoaded(String path) {
    BaseRequestOptions<RequestOptions> options = new RequestOptions();
    // dontAnimate turns off Glide's transition, so a rebound row shows the preview at once.
    options.dontAnimate();
    Glide.with(holder.itemView.getContext())
            .load(path).apply(options)
            .into(imageView);
  }

  @Override
  public void onLoadFailed(String path) {
    ThreadUtils.runOnMain(new Runnable() {
      @Override
      public void run() {
        ((TextView) (holder.getView(R.id.edit_filter_tv)))
                .setText(holder.itemView.getContext().getResources()
                        .getString(R.string.camera_filter_download_fail));
      }
    });
  }
}
