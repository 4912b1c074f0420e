/*
 * A RecyclerView adapter for downloadable music category items, each a parcelable
 * DownloadMusicItemBean. convert draws one of three states: downloading (mDownloadProgress
 * non-zero), pending at 0%, or idle with selected or unselected styling and a download icon when
 * there is no local path. A click records the new position, rebinds the old and new rows, and
 * passes the position to OnCategorySelectListener if one is set. The click does not change any
 * bean's mSelected; the selected look comes only from that flag.
 */
package com.video.master.function.edit.music.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EditMusicCategoryAdapter extends BaseAdapter<EditMusicCategoryAdapter.DownloadMusicItemBean,
        BaseViewHolder> {
    /**
     * A plain data holder, also parcelable so it can travel in Bundles and Intents. convert reads
     * mDownloadProgress == 0 as "not downloading".
     */
    public static class DownloadMusicItemBean implements Parcelable {
        public String mId;
        public String mName;
        public String mUrl;
        public String mLocalPath;
        public String mType;
        public boolean mSelected;
        public boolean mPendingDownload;
        public int mDownloadProgress = 0;

        public DownloadMusicItemBean() {

        }

        @Override
        public String toString() {
            return "DownloadMusicItemBean{" +
                    "mId='" + mId + '\'' +
                    ", mName='" + mName + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mLocalPath='" + mLocalPath + '\'' +
                    ", mType='" + mType + '\'' +
                    ", mSelected=" + mSelected +
                    ", mPendingDownload=" + mPendingDownload +
                    ", mDownloadProgress=" + mDownloadProgress +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the Parcel constructor exactly: five strings, then two
         * booleans as 1/0 bytes, then the int. Reordering either side corrupts every field read
         * after the change.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mId);
            dest.writeString(this.mName);
            dest.writeString(this.mUrl);
            dest.writeString(this.mLocalPath);
            dest.writeString(this.mType);
            dest.writeByte(this.mSelected ? (byte) 1 : (byte) 0);
            dest.writeByte(this.mPendingDownload ? (byte) 1 : (byte) 0);
            dest.writeInt(this.mDownloadProgress);
        }

        protected DownloadMusicItemBean(Parcel in) {
            this.mId = in.readString();
            this.mName = in.readString();
            this.mUrl = in.readString();
            this.mLocalPath = in.readString();
            this.mType = in.readString();
            // Any non-zero byte reads back as true, matching the 1/0 encoding used in
            // writeToParcel.
            this.mSelected = in.readByte() != 0;
            this.mPendingDownload = in.readByte() != 0;
            this.mDownloadProgress = in.readInt();
        }

        /**
         * Parcelable needs this static CREATOR to rebuild instances and arrays; it delegates to
         * the Parcel constructor.
         */
        public static final Creator<DownloadMusicItemBean> CREATOR = new Creator<DownloadMusicItemBean>() {
            @Override
            public DownloadMusicItemBean createFromParcel(Parcel source) {
                return new DownloadMusicItemBean(source);
            }

            @Override
            public DownloadMusicItemBean[] newArray(int size) {
                return new DownloadMusicItemBean[size];
            }
        };
    }

    public interface OnCategorySelectListener {
        void onCategoryClick(int pos);
    }

    /**
     * Both hold adapter positions and start at 0, so the first click also rebinds row 0.
     */
    private int currentSelected;
    private int lastSelected;

    private OnCategorySelectListener listener;

    /**
     * Each bound holder is added once. The contains check scans the list, which grows with the
     * number of distinct holders created.
     */
    private List<BaseViewHolder> holders = new ArrayList<>();

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (!holders.contains(holder)) {
            holders.add(holder);
        }
        DownloadMusicItemBean item = getItem(position);
        holder.setMusicItem(item);
        holder.setText(R.id.edit_music_category_item_title, item.mName);
        // Position is captured at bind time. With lastSelected at 2, tapping row 5 rebinds rows 5
        // and 2 and sets lastSelected to 5.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSelected = position;
                notifyItemChanged(currentSelected);
                notifyItemChanged(lastSelected);
                lastSelected = currentSelected;
                if (listener != null) {
                    listener.onCategoryClick(position);
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, DownloadMusicItemBean item, int position) {
        // Any non-zero progress takes precedence over selection. For example, 37 shows "37%" with
        // the bar at 37, and hides the title, the download icon and the selected marks.
        if (item.mDownloadProgress != 0) {
            helper.getView(R.id.edit_music_category_item_downloading).setVisibility(View.VISIBLE);
            ((TextView) helper.getView(R.id.edit_music_category_item_download_title)).setText(item.mDownloadProgress + "%");
            ((ProgressBar) helper.getView(R.id.edit_music_category_item_downloading_progress_bar)).setProgress(item.mDownloadProgress);
            helper.getView(R.id.edit_music_category_item_title).setVisibility(View.GONE);
            helper.getView(R.id.edit_music_category_item_download).setVisibility(View.GONE);
            helper.getView(R.id.edit_music_category_item_selected_layout).setBackgroundResource(R.drawable.download_music_item_downloading_broder_bg);
            ((ImageView) helper.getView(R.id.edit_music_category_item_selected)).setImageResource(android.R.color.transparent);
            helper.setVisible(R.id.edit_music_category_item_selected_text, false);
        } else {
            helper.getView(R.id.edit_music_category_item_downloading).setVisibility(View.GONE);
            helper.getView(R.id.edit_music_category_item_title).setVisibility(View.VISIBLE);
            // Unselected items get the plain border and no check image; selected ones get the
            // chosen image and label.
            if (!item.mSelected) {
                helper.getView(R.id.edit_music_category_item_selected_layout).setBackgroundResource(R.drawable.download_music_item_unselect_broder_bg);
                ((ImageView) helper.getView(R.id.edit_music_category_item_selected)).setImageResource(android.R.color.transparent);
                helper.setVisible(R.id.edit_music_category_item_selected_text, false);
            } else {
                helper.getView(R.id.edit_music_category_item_selected_layout).setBackgroundResource(R.drawable.edit_confrim_image_bg_transparent);
                ((ImageView) helper.getView(R.id.edit_music_category_item_selected)).setImageResource(R.drawable.edit_music_chosen);
                helper.setVisible(R.id.edit_music_category_item_selected_text, true);
            }
            // The download icon appears only when no local file path is known.
            if (item.mLocalPath == null) {
                helper.getView(R.id.edit_music_category_item_download).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.edit_music_category_item_download).setVisibility(View.GONE);
            }
            // Checked last so that it overrides the idle layout set above: a pending item looks
            // like a download at 0% even if it is selected.
            if (item.mPendingDownload) {
                helper.getView(R.id.edit_music_category_item_downloading).setVisibility(View.VISIBLE);
                ((TextView) helper.getView(R.id.edit_music_category_item_download_title)).setText("0%");
                ((ProgressBar) helper.getView(R.id.edit_music_category_item_downloading_progress_bar)).setProgress(0);
                helper.getView(R.id.edit_music_category_item_title).setVisibility(View.GONE);
                helper.getView(R.id.edit_music_category_item_download).setVisibility(View.GONE);
                helper.getView(R.id.edit_music_category_item_selected_layout).setBackgroundResource(R.drawable.download_music_item_downloading_broder_bg);
                ((ImageView) helper.getView(R.id.edit_music_category_item_selected)).setImageResource(android.R.color.transparent);
                helper.setVisible(R.id.edit_music_category_item_selected_text, false);
                helper.getView(R.id.edit_music_category_item_download).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts with null data and 0, as passed to BaseAdapter; items are supplied afterwards.
     */
    protected EditMusicCategoryAdapter() {
        super(null, 0);
    }
}
