/*
 * Shows a reorderable strip of selected thumbnails. As an ItemTouchListener it moves or removes
 * entries when items are dragged or swiped. A long press hands the holder to DragStartListener to
 * start a drag, and each cell's delete button removes its entry and reports to DragCallback.
 * setThumbnails keeps the given list and later removals change that same list. Holders animate
 * their scale when action mode starts and ends.
 */
package com.video.master.function.videolist.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.R;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListDragAdapter
    extends RecyclerView.Adapter<VideoListDragAdapter.DragViewHolder>
    implements ItemTouchListener {

   private Context context;
   private DragStartListener dragStarter;
   private List<ThumbnailBean> thumbnails;
   private DragCallback callback;

   private int imageSize;

   public VideoListDragAdapter(Context context, DragStartListener dragStarter) {
      this.context = context;
      this.dragStarter = dragStarter;
      thumbnails = new ArrayList<>();
      // The cell size is computed once and used as the Glide override, so each thumbnail is
      // decoded as a square of this size.
      imageSize = DensityUtils.getGridItemSize(this.context, 8, 3);
   }

   /**
    * A swipe removal only notifies the view; DragCallback is not told.
    */
   @Override public void onItemDismiss(int position) {
      thumbnails.remove(position);
      notifyItemRemoved(position);
   }

   @Override public boolean onItemMove(int fromPosition, int toPosition) {
      // Removes the entry, then reinserts it at toPosition: moving 0 to 2 in [A, B, C] gives [B,
      // C], then [B, C, A]. Returning true accepts the move.
      thumbnails.add(toPosition, thumbnails.remove(fromPosition));
      notifyItemMoved(fromPosition, toPosition);
      return true;
   }

   @Override public int getItemViewType(int position) {
      return 1;
   }

   @Override public int getItemCount() {
      return thumbnails == null ? 0 : thumbnails.size();
   }

   @Override public void onBindViewHolder(final DragViewHolder holder, int position) {
      RequestOptions options = new RequestOptions();
      options.centerCrop();
      options.placeholder(R.drawable.video_list_img_bg);
      options.override(imageSize, imageSize);

      // The item is read at getAdapterPosition rather than at the bound position argument.
      Glide.with(context)
          .load(thumbnails.get(holder.getAdapterPosition()).getUri())
          .apply(options)
          .into(holder.thumbnailImage);

      // The duration label shows only for non-empty text and is hidden otherwise, so a recycled
      // cell does not keep an old label.
      if (!TextUtils.isEmpty(thumbnails.get(holder.getAdapterPosition()).getDurationText())) {
         holder.durationText.setText(thumbnails.get(holder.getAdapterPosition()).getDurationText());
         holder.durationText.setVisibility(View.VISIBLE);
      } else {
         holder.durationText.setVisibility(View.GONE);
      }

      // Clickability is restored on each bind because a delete tap disables it.
      holder.deleteButton.setClickable(true);
      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
               // Disabling the button first stops a second tap from removing another entry before
               // the rebind.
               v.setClickable(false);
               int removedPosition = holder.getAdapterPosition();
               ThumbnailBean thumbnailBean = thumbnails.remove(removedPosition);
               notifyDataSetChanged();

               if (callback != null) {
                  // The callback gets the removed index, the item's uri, the remaining count, and
                  // whether another entry with the same path is still in the list. onListEmpty
                  // follows when the last entry is removed.
                  callback.onItemDeleted(removedPosition, thumbnailBean.getUri(),
                      thumbnails.size(), containsPath(thumbnailBean.getPath()));

                  if (thumbnails.isEmpty()) {
                     callback.onListEmpty();
                  }
               }
            }
         }
      });

      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
         @Override public boolean onLongClick(View v) {
            dragStarter.onStartDrag(holder);
            // Returning false leaves the long press unconsumed after the drag starts.
            return false;
         }
      });
   }

   @Override public DragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(context)
          .inflate(R.layout.videolist_item_drag_video_multi, parent, false);
      return new DragViewHolder(view);
   }

   public void setCallback(DragCallback callback) {
      this.callback = callback;
   }

   public void setThumbnails(List<ThumbnailBean> thumbnails) {
      this.thumbnails = thumbnails;
      notifyDataSetChanged();
   }

   public static class DragViewHolder extends RecyclerView.ViewHolder implements ActionModeListener {
      AnimatorSet animator = new AnimatorSet();
      private float scale = 1.12f;
      public ImageView thumbnailImage;
      public ImageView deleteButton;
      public TextView durationText;

      private DragViewHolder(View itemView) {
         super(itemView);
         thumbnailImage =
             (ImageView) itemView.findViewById(R.id.video_list_drag_video_img);
         deleteButton =
             (ImageView) itemView.findViewById(R.id.video_list_drag_video_delete);
         durationText =
             (TextView) itemView.findViewById(R.id.video_list_drag_video_duration);
      }

      /**
       * Start shrinks the cell from 1.12 to 1.0 and end grows it from 1.0 to 1.12, both over 200
       * ms on the holder's one AnimatorSet.
       */
      @Override public void onActionModeStart() {
         animator.playTogether(ObjectAnimator.ofFloat(itemView, "scaleX", scale, 1.0f),
             ObjectAnimator.ofFloat(itemView, "scaleY", scale, 1.0f));
         animator.setDuration(200);
         animator.start();
      }

      @Override public void onActionModeEnd() {
         animator.playTogether(ObjectAnimator.ofFloat(itemView, "scaleX", 1.0f, scale),
             ObjectAnimator.ofFloat(itemView, "scaleY", 1.0f, scale));
         animator.setDuration(200);
         animator.start();
      }
   }

   /**
    * Null entries are skipped, and a null or empty path never matches because every entry is
    * skipped for it.
    */
   private boolean containsPath(String path) {
      for (ThumbnailBean thumbnailBean : thumbnails) {
         if (thumbnailBean == null) {
            continue;
         }

         if (TextUtils.isEmpty(path)) {
            continue;
         }

         if (path.equals(thumbnailBean.getPath())) {
            return true;
         }
      }

      return false;
   }

   public interface DragCallback {
      void onItemDeleted(int position, Uri uri, int listSize, boolean thumbnailPathIsSame);

      void onListEmpty();
   }
}
