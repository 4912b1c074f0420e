/*
 * Holds the inputs of one vanish-magic video as an immutable value that is filled through a
 * Builder. The Builder's fields start at Java defaults: null theme and person, size 0x0, and both
 * flags false. build() copies them without any checks, so a setter that is never called leaves its
 * default. For example, builder().setWidth(720).setHeight(1280).build() gives a 720x1280 config
 * with no theme and no person.
 */
package com.video.master.function.magicvideo.video.plan;

import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.tensorflow.HumanBodyData;

/**
 * What a vanish-magic video is made of: the theme, the detected person, the output size, and
 * whether its animation starts at once and whether it carries the watermark.
 */
public class MagicVideoConfig {
    private final MagicVideoListData magicData;
    private final HumanBodyData humanBody;
    private final int width;
    private final int height;
    private final boolean autoStart;
    private final boolean watermark;

    /**
     * Fields are copied one by one into finals, so later setter calls on the same builder don't
     * change a config that is already built. The theme and person objects are shared by reference,
     * not copied.
     */
    private MagicVideoConfig(Builder builder) {
        magicData = builder.magicData;
        humanBody = builder.humanBody;
        width = builder.width;
        height = builder.height;
        autoStart = builder.autoStart;
        watermark = builder.watermark;
    }

    public static Builder builder() {
        return new Builder();
    }

    public MagicVideoListData getMagicData() {
        return magicData;
    }

    public HumanBodyData getHumanBody() {
        return humanBody;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isWatermark() {
        return watermark;
    }

    /**
     * Each setter returns the builder, so calls can be chained. One builder can be reused for
     * several configs.
     */
    public static class Builder {
        private MagicVideoListData magicData;
        private HumanBodyData humanBody;
        private int width;
        private int height;
        private boolean autoStart;
        private boolean watermark;

        public Builder setMagicData(MagicVideoListData magicData) {
            this.magicData = magicData;
            return this;
        }

        public Builder setHumanBody(HumanBodyData humanBody) {
            this.humanBody = humanBody;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public Builder setWatermark(boolean watermark) {
            this.watermark = watermark;
            return this;
        }

        /**
         * Nothing is validated here: a zero size or a null theme goes through as is.
         */
        public MagicVideoConfig build() {
            return new MagicVideoConfig(this);
        }
    }
}
