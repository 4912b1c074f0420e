package com.video.master.gpuimage.filter.art;

import androidx.annotation.Keep;

import com.google.gson.Gson;

/**
 * The settings of an art filter's frame sticker, read from its package's JSON: how it blends
 * (0 additive, else over), its frame rate, and how many frames each picture stays.
 */
@Keep
public class ArtStickerConfigBean {
    /** The settings of a sticker whose package has none. */
    public static final ArtStickerConfigBean DEFAULT = new ArtStickerConfigBean();

    public int blendMode = 1;
    public int imageFPS = 30;
    public int imageQueueCount = 1;

    /** The settings in a JSON text; the defaults when it is missing or unreadable. */
    public static ArtStickerConfigBean parse(String json) {
        if (json == null || json.isEmpty()) {
            return DEFAULT;
        }
        try {
            ArtStickerConfigBean bean = new Gson().fromJson(json, ArtStickerConfigBean.class);
            return bean == null ? DEFAULT : bean;
        } catch (RuntimeException e) {
            return DEFAULT;
        }
    }
}
