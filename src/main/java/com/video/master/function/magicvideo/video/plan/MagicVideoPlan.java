package com.video.master.function.magicvideo.video.plan;

import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.joke.helper.StickerSpriteFactory;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.tensorflow.HumanBodyData;
import com.video.master.function.magicvideo.video.star.StarBackgroundTheme;
import com.video.master.function.magicvideo.video.theme.ThemeResources;
import com.video.master.function.magicvideo.video.theme.base.ThemeTemplate;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;

import java.util.function.Consumer;

/**
 * Turns a {@link MagicVideoConfig} into what the player and the exporter use: the clip (the
 * theme's background, else the photo the person was cut from, five seconds long) and a
 * {@link FilterGroup} that draws the cut-out person, fitted into the output, with the theme's
 * animation and effect, and the watermark when the config asks for it. The star theme (id 20871) has its own template; the others show the
 * person over the photo.
 */
public class MagicVideoPlan {
    static final int STAR_THEME_ID = 20871;
    private static final long DURATION_MS = 5000L;

    private final MediaClip clip;
    private final FilterGroup filter;

    public MagicVideoPlan(MagicVideoConfig config) {
        HumanBodyData body = config.getHumanBody();
        MagicVideoListData data = config.getMagicData();
        ThemeTemplate theme = createTheme(data);
        String photo = body != null ? body.getSourcePath() : null;
        String person = body != null ? body.getResultPath() : null;
        MediaClip photoClip = photo != null ? new MediaClip(photo, DURATION_MS) : null;
        filter = theme.build(config.getWidth(), config.getHeight(), photoClip, person,
                fitRect(person, config.getWidth(), config.getHeight()));
        if (config.isWatermark()) {
            filter.addFilter(StickerSpriteFactory.createWatermarkSprite(config.getWidth(), config.getHeight()));
        }
        clip = theme.getMediaClip();
    }

    private static ThemeTemplate createTheme(MagicVideoListData data) {
        ThemeResources resources = new ThemeResources(data != null ? data.getFilePathData().getFilePath() : null);
        if (data != null && data.getMagicId() == STAR_THEME_ID) {
            return new StarBackgroundTheme(resources);
        }
        return new ThemeTemplate(resources);
    }

    /** The largest rect of the picture's aspect that fits, centred, into width x height. */
    static Rect fitRect(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0) {
            return new Rect(0, 0, Math.max(width, 0), Math.max(height, 0));
        }
        float scale = Math.min(width / (float) options.outWidth, height / (float) options.outHeight);
        int w = Math.round(options.outWidth * scale);
        int h = Math.round(options.outHeight * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    public MediaClip getClip() {
        return clip;
    }

    public ImageFilter getFilter() {
        return filter;
    }

    /** Hands the filter on; it is built with the plan, so at once. */
    public void whenFilterReady(Consumer<ImageFilter> callback) {
        callback.accept(filter);
    }
}
