/*
 * Binds sticker choices into image cells that show one of three things: a resource icon, a frame
 * animation for dynamic stickers, or an image loaded by URL through Glide. Animations live in a
 * map keyed by the cell's ImageView. Binding creates them, attaching starts them if animations are
 * enabled, detaching stops them, and recycling or detaching the adapter stops and removes them.
 * pauseAnimations and resumeAnimations toggle the enable flag and stop or start every stored
 * animation.
 */
package com.video.master.function.edit.text.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.edit.data2.FrameAnimation;
import com.video.master.function.edit.text.bean.DynamicStickerBean;
import com.video.master.function.edit.text.bean.TextBean;

import java.util.HashMap;
import java.util.List;

public class TextEmojiAdapter extends BaseAdapter<TextBean, BaseViewHolder> {

    /**
     * One animation per currently bound cell image; keys are reused views, so binding replaces any
     * entry already present.
     */
    private HashMap<ImageView, FrameAnimation> animators = new HashMap<>();
    /**
     * Starts false, so attached cells do not animate until resumeAnimations is called.
     */
    private boolean animationEnabled2;

    public TextEmojiAdapter(Context context, List<TextBean> data) {
        super(context, R.layout.video_edit_sticker_choose_item, data);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // While animations are paused, attaching a cell leaves its animation stopped.
        if (!animationEnabled2) {
            return;
        }
        ImageView imageView = (ImageView) holder.getView(R.id.video_sticker_text_choose_img);
        if (imageView != null) {
            FrameAnimation frameAnimation = animators.get(imageView);
            if (frameAnimation != null) {
                frameAnimation.start();
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, TextBean item, int index) {
        if (item == null) {
            return;
        }
        ImageView imageView = (ImageView) helper.getView(R.id.video_sticker_text_choose_img);
        // The ImageView is reused by the recycler, so the animation from its previous
        // binding is stopped and removed.
        FrameAnimation previousAnimation = animators.get(imageView);
        if (previousAnimation != null) {
            previousAnimation.stop();
            animators.remove(imageView);
        }
        // A non-zero icon resource takes precedence over both the animation and the URL.
        if (item.getIconResId() != 0) {
            imageView.setImageResource(item.getIconResId());
        } else {
            if (item instanceof DynamicStickerBean) {
                DynamicStickerBean iStickerAnim = (DynamicStickerBean) item;
                // The animation is only created and stored here; it starts when the cell attaches
                // with animations enabled, or on resumeAnimations.
                FrameAnimation frameAnimation = new FrameAnimation(imageView, iStickerAnim.getFrames(), 25);
                animators.put(imageView, frameAnimation);

            } else {
                //加载贴纸图片
                com.bumptech.glide.Glide.with(mContext)
                        .load(item.getImageUrl())
                        .into(imageView);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the animation but keeps its entry, so it starts again if the same view is attached
        // again.
        ImageView imageView = (ImageView) holder.getView(R.id.video_sticker_text_choose_img);
        if (imageView != null) {
            FrameAnimation frameAnimation = animators.get(imageView);
            if (frameAnimation != null) {
                frameAnimation.stop();
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        // A recycled view's animation is stopped and removed, because the view will be bound to
        // another item.
        super.onViewRecycled(holder);
        ImageView imageView = (ImageView) holder.getView(R.id.video_sticker_text_choose_img);
        if (imageView != null) {
            FrameAnimation frameAnimation = animators.get(imageView);
            if (frameAnimation != null) {
                frameAnimation.stop();
                animators.remove(imageView);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops every remaining animation and then empties the map, so nothing keeps running once
        // the list is gone.
        for (ImageView imageView : animators.keySet()) {
            FrameAnimation frameAnimation = animators.get(imageView);
            frameAnimation.stop();
        }
        animators.clear();
    }

    public void pauseAnimations() {
        animationEnabled2 = false;
        // Entries are kept so resumeAnimations can restart the same animations.
        for (ImageView imageView : animators.keySet()) {
            FrameAnimation frameAnimation = animators.get(imageView);
            frameAnimation.stop();
        }
    }

    public void resumeAnimations() {
        animationEnabled2 = true;
        for (ImageView imageView : animators.keySet()) {
            FrameAnimation frameAnimation = animators.get(imageView);
            frameAnimation.start();
        }
    }

}
