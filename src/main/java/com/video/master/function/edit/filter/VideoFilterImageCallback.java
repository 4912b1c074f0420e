/*
 * Delivers BannerHelper preview results for one row of VideoEditFilterAdapter. A loaded path goes
 * into the row's thumbnail through Glide with no animation. A failure posts, on the main thread, a
 * change with payload 1 for the row's position, which rebinds only its lock icon.
 */
package com.video.master.function.edit.filter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.application.ThreadUtils;
import com.video.master.media.preview.BannerHelper;

class VideoFilterImageCallback implements BannerHelper.ImageLoadListener {
  final int position;
  final VideoEditFilterAdapter adapter;
  final VideoEditFilterAdapter.FilterViewHolder holder;

  VideoFilterImageCallback(VideoEditFilterAdapter videoEditFilterAdapter, int position,
                           VideoEditFilterAdapter.FilterViewHolder holder) {
    this.adapter = videoEditFilterAdapter;
    this.position = position;
    this.holder = holder;
  }

  @Override
  public void onLoaded(String path) {
    Glide.with(adapter.context).load(path).apply(new RequestOptions().dontAnimate()).into(holder.thumbView);
  }

  @Override
  public void onLoadFailed(String path) {
    ThreadUtils.runOnMain(new Runnable() {
      @Override
      public void run() {
        adapter.notifyItemChanged(position, 1);
      }
    });
  }
}
