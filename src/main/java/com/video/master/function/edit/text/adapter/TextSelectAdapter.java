/*
 * Binds text-style choices into cells with a 1.5 ratio background and a preview image. A preview
 * bitmap held in memory is shown directly with the download overlay hidden. Otherwise a preview
 * URL is loaded through Glide, and the overlay, download icon, progress bar and status text are
 * set from the item's download state. An item with neither a bitmap nor a URL changes none of the
 * row's views.
 */
package com.video.master.function.edit.text.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.ui.RatioRelativeLayout;

import java.util.List;

public class TextSelectAdapter extends BaseAdapter<TextBean, BaseViewHolder> {


    public TextSelectAdapter(Context context, List<TextBean> data) {
        super(context, R.layout.video_edit_text_choose_item, data);
    }


    /** Position of the style in the list, -1 when it is not there. */
    public int getItemPosition(TextBean bean) {
        return mData == null ? -1 : mData.indexOf(bean);
    }

    @Override
    protected void convert(final BaseViewHolder helper, TextBean item, int index) {
        //初始化背景
        RatioRelativeLayout bgItem = (RatioRelativeLayout) helper.getView(R.id.video_edit_text_choose_bg);
        //初始化 imageView
        ImageView preview = (ImageView) helper.getView(R.id.video_eidt_text_choose_img);
        bgItem.setRatio(1.5f);

        //1、预制
        if (item.getPreviewBitmap() != null) {
            // Clearing any Glide request on this view first stops a pending URL load from
            // replacing the bitmap set next.
            com.bumptech.glide.Glide.with(preview.getContext()).clear(preview);
            preview.setImageBitmap(item.getPreviewBitmap());
            helper.getView(R.id.rl_font_downloading).setVisibility(View.GONE);
            helper.getView(R.id.iv_font_download).setVisibility(View.GONE);
        }
        //2、有可下载的类型
        else if (item.getPreviewUrl() != null) {
            final TextView downLoadingText = (TextView) helper.getView(R.id.font_download_progress_wait);
            com.bumptech.glide.Glide.with(preview.getContext())
                    .load(item.getPreviewUrl())
                    .into(preview);
            // Overlay and icon by state: success hides both; failed shows both with the failure
            // text; waiting shows only the icon; downloading shows the overlay with progress;
            // initial shows both.
            switch (item.getDownloadState()) {
                case STATE_SUCCESS:
                    //隐藏下载提示
                    helper.getView(R.id.rl_font_downloading).setVisibility(View.GONE);
                    helper.getView(R.id.iv_font_download).setVisibility(View.GONE);
                    break;
                case STATE_FAIL:
                    helper.getView(R.id.rl_font_downloading).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_font_download).setVisibility(View.VISIBLE);
                    //修改等待标题
                    downLoadingText.setText(R.string.download_failed);
                    downLoadingText.setVisibility(View.VISIBLE);
                    break;
                case STATE_WAITING:
                    helper.getView(R.id.rl_font_downloading).setVisibility(View.GONE);

                    helper.getView(R.id.iv_font_download).setVisibility(View.VISIBLE);
                    break;
                case STATE_DOWNLOADING:
                    TextView progress = (TextView) helper.getView(R.id.tv_font_download_progress);
                    //显示下载进度
                    helper.getView(R.id.rl_font_downloading).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_font_download).setVisibility(View.GONE);
                    //ProgressBar
                    ProgressBar progressBar = (ProgressBar) helper.getView(R.id.font_downloading_progress_bar);
                    // The same progress value drives both the bar and its label, which shows the
                    // bare number with no unit added.
                    progressBar.setProgress(item.getDownloadProgress());
                    progress.setText(item.getDownloadProgress() + "");
                    //隐藏等待标题
                    downLoadingText.setVisibility(View.GONE);
                    break;
                case STATE_INITIAL:
                    // The initial state leaves the status text as it was; it is not reset here.
                    helper.getView(R.id.rl_font_downloading).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_font_download).setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

}
