/*
 * Supplies renderers that draw a thumbnail for effect items on a track path. getDrawer hands out
 * one shared renderer when a wrapper's data is a MagicGifBean. That renderer's bind starts a Glide
 * load of the item's key into a static map, unless a live bitmap is already stored. The load
 * callback stores the result and invalidates the view. draw reads the same map, so the thumbnail
 * appears only on a draw after the load finishes; until then only the tinted rectangle is painted.
 */
package com.video.master.function.bitmapcache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.magic.MagicGifBean;
import com.video.master.function.edit.track.TrackDataWrapper;
import com.video.master.function.track.base.TrackDimens;
import com.video.master.function.track.widget.VideoEffectPathTrackView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class EffectThumbnailProvider {

    /**
     * Other data types get no renderer.
     */
    @Nullable
    public VideoEffectPathTrackView.PathRenderer getDrawer(TrackDataWrapper<?> trackDataWrapper) {
        if (trackDataWrapper.data instanceof MagicGifBean) {
            return EffectThumbnailDrawer.INSTANCE;
        }
        return null;
    }

    private static abstract class BaseThumbnailDrawer implements VideoEffectPathTrackView.PathRenderer {

        /**
         * Shared by every drawer, filled from Glide's callback and read in draw, hence a
         * concurrent map; nothing in this file removes entries.
         */
        public static Map<Object, Bitmap> bitmapCache = new ConcurrentHashMap<>();
        private final Rect srcRect = new Rect();
        private final Rect dstRect = new Rect();

        private final int leftPadding = TrackDimens.thumbWidth;
        private final int topPadding = TrackDimens.lineWidth;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Fits the bitmap, keeping its aspect ratio, into a box as wide as the item minus
         * leftPadding and two thirds as high as the item minus both top paddings. It then centers
         * the bitmap vertically in the full height and starts it at x = leftPadding. Example: a
         * 200x100 item with paddings 20 and 5 gives a 180x60 box. A 400x100 bitmap has ratio 4 >
         * 3, so it becomes 180 by 45, with top (100-45)/2 = 27, giving dstRect (20,27,200,72).
         */
        private void computeDstRect(int left, int top, int right, int bottom, Bitmap bitmap) {
            int parentHeight = bottom - top;
            int legalWidth = (right - left) - leftPadding;
            int legalHeight = (parentHeight - 2 * topPadding) * 2 / 3;

            float w = legalWidth;
            float h = legalHeight;
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();

            // Clears the previous result, since only right and bottom are set before offsetTo.
            dstRect.setEmpty();
            if (ratio > w / h) {
                // we should use the width as full. calc the height.
                dstRect.right = legalWidth;
                dstRect.bottom = (int) (w / ratio);
            } else {
                dstRect.bottom = legalHeight;
                dstRect.right = (int) (h * ratio);
            }
            int dstTop = (parentHeight - dstRect.bottom) / 2;
            dstRect.offsetTo(leftPadding, dstTop);
        }

        @Override
        public void bind(VideoEffectPathTrackView view, TrackDataWrapper<?> trackDataWrapper) {
            // No reload while a live bitmap is cached; a recycled entry is loaded again and
            // replaced.
            Object key = getKey(trackDataWrapper);
            Bitmap bitmap = bitmapCache.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                return;
            }
            Glide.with(WowApplication.getApplication())
                    .asBitmap()
                    .load(key)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // postInvalidate is usable from any thread, so the redraw does not
                            // depend on which thread Glide calls back on.
                            bitmapCache.put(key, resource);
                            view.postInvalidate();
                            // Returning false lets Glide still complete the submitted request with
                            // this bitmap.
                            return false;
                        }
                    }).submit();
        }

        @Override
        public void draw(Canvas canvas, VideoEffectPathTrackView view, TrackDataWrapper<?> trackDataWrapper, int left, int top, int right, int bottom) {
            Object key = getKey(trackDataWrapper);
            Bitmap bitmap = bitmapCache.get(key);
            // Set before the bitmap check so the tint is painted even before the thumbnail has
            // loaded.
            paint.setColor(getColor(trackDataWrapper));
            if (bitmap != null && !bitmap.isRecycled()) {
                drawBitmap(canvas, left, top, right, bottom, bitmap);
            }
            // Drawn last with the default fill style, so the color covers the whole item area,
            // thumbnail included.
            canvas.drawRect(left, top, right, bottom, paint);
        }

        protected void drawBitmap(Canvas canvas, int left, int top, int right, int bottom, Bitmap bitmap) {
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

            computeDstRect(left, top, right, bottom, bitmap);

            canvas.save();
            // dstRect is laid out relative to the item's left edge, so the canvas is shifted by
            // left and restored afterwards.
            canvas.translate(left, 0);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            canvas.restore();
        }

        @NonNull
        public abstract Object getKey(TrackDataWrapper<?> trackDataWrapper);

        public int getColor(TrackDataWrapper<?> trackDataWrapper) {
            // Fallback color for subclasses that do not supply their own.
            return 0x99D6574B;
        }
    }

    private static class EffectThumbnailDrawer extends BaseThumbnailDrawer {
        /**
         * The only instance, so its Rects and Paint are shared by every MagicGifBean item.
         */
        private static final EffectThumbnailDrawer INSTANCE = new EffectThumbnailDrawer();

        private EffectThumbnailDrawer() {
            super();
        }

        @NonNull
        @Override
        public Object getKey(TrackDataWrapper<?> trackDataWrapper) {
            // Unchecked cast: valid only for MagicGifBean data, which getDrawer ensures for the
            // drawer it returns.
            Object seekIconPath = ((MagicGifBean) trackDataWrapper.data).getSeekIconPath();
            if (seekIconPath == null) {
                // Items with no seek icon path all share the cache entry of this drawable id.
                seekIconPath = R.drawable.ic_collage;
            }
            return seekIconPath;
        }

        @Override
        public int getColor(TrackDataWrapper<?> trackDataWrapper) {
            Object bean = trackDataWrapper.data;
            if (bean instanceof MagicGifBean) {
                MagicGifBean magicGifBean = (MagicGifBean) bean;
                // Keeps the dominant color's RGB and sets its alpha to 0x63.
                return ColorUtils.setAlphaComponent(magicGifBean.getDominantColor(), 0x63);
            }
            return super.getColor(trackDataWrapper);
        }
    }
}
