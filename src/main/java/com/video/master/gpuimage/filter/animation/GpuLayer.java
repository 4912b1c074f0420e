package com.video.master.gpuimage.filter.animation;

import android.graphics.Bitmap;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture drawn by a layer filter: its texture (or the bitmap or file it comes from), its
 * place and size in pixels on the output, the times it shows, and the animations that move it.
 */
public class GpuLayer extends AnimatableLayer {
    /** Texture coordinates of the whole picture, as a triangle strip. */
    private static final float[] FULL_TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private int textureId = -1;
    private Bitmap bitmap;
    private Bitmap textBitmap;
    private String bitmapPath;
    private float x;
    private float y;
    private float width;
    private float height;
    private int sourceWidth;
    private int sourceHeight;
    private int originalWidth;
    private int originalHeight;
    private float displayWidth;
    private float displayHeight;
    private float scale = 1f;
    private int rotation;
    private long startTime;
    private long endTime;
    private long[] startTimes;
    private long[] endTimes;
    private boolean looping;
    private long loopDuration;
    private Pair<Long, Long> loopRange;
    private boolean maskBase;
    private AnimatedFilterBase animation;
    private final List<AnimatedFilterBase> transformers = new ArrayList<>();
    private float[] textureCoords = FULL_TEXTURE.clone();
    private String name;
    /** Playback speed of the layer's video; 1 plays it as it is. */
    private float speed = 1f;

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            if (sourceWidth == 0) {
                sourceWidth = bitmap.getWidth();
            }
            if (sourceHeight == 0) {
                sourceHeight = bitmap.getHeight();
            }
        }
    }

    /** A text picture is drawn like any other bitmap. */
    public Bitmap getTextBitmap() {
        return textBitmap;
    }

    public void setTextBitmap(Bitmap textBitmap) {
        this.textBitmap = textBitmap;
        setBitmap(textBitmap);
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public String getImagePath() {
        return bitmapPath;
    }

    public void setImagePath(String path) {
        setBitmapPath(path);
    }

    public String getPath() {
        return bitmapPath;
    }

    public void setPath(String path) {
        setBitmapPath(path);
    }

    public void setFilePath(String path) {
        setBitmapPath(path);
    }

    /** The picture file drawn (the same path as {@link #getBitmapPath()}). */
    public String getTexturePath() {
        return bitmapPath;
    }

    public void setTexturePath(String path) {
        setBitmapPath(path);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** The layer's width and height on the surface. */
    public float getLayerWidth() {
        return width;
    }

    public float getLayerHeight() {
        return height;
    }

    /** The size the layer was made at, before it was scaled to a surface. */
    public float getBaseWidth() {
        return originalWidth;
    }

    public float getBaseHeight() {
        return originalHeight;
    }

    /**
     * A copy of this layer, with its own matrix, that can be sized and placed in another filter;
     * it shares the picture, texture and animations.
     */
    public GpuLayer animatable() {
        GpuLayer copy = new GpuLayer();
        copy.textureId = textureId;
        copy.bitmap = bitmap;
        copy.textBitmap = textBitmap;
        copy.bitmapPath = bitmapPath;
        copy.x = x;
        copy.y = y;
        copy.width = width;
        copy.height = height;
        copy.sourceWidth = sourceWidth;
        copy.sourceHeight = sourceHeight;
        copy.originalWidth = originalWidth;
        copy.originalHeight = originalHeight;
        copy.displayWidth = displayWidth;
        copy.displayHeight = displayHeight;
        copy.scale = scale;
        copy.rotation = rotation;
        copy.startTime = startTime;
        copy.endTime = endTime;
        copy.startTimes = startTimes;
        copy.endTimes = endTimes;
        copy.looping = looping;
        copy.loopDuration = loopDuration;
        copy.loopRange = loopRange;
        copy.maskBase = maskBase;
        copy.animation = animation;
        copy.transformers.addAll(transformers);
        copy.textureCoords = textureCoords.clone();
        copy.name = name;
        copy.speed = speed;
        copy.alpha = alpha;
        copy.offsetX = offsetX;
        copy.offsetY = offsetY;
        copy.surfaceWidth = surfaceWidth;
        copy.surfaceHeight = surfaceHeight;
        return copy;
    }

    /** Where the picture comes from (its bitmap, else its file), as the texture cache's key. */
    public Object getSource() {
        return bitmap != null ? bitmap : bitmapPath;
    }

    @Override
    public float x() {
        return x;
    }

    @Override
    public float y() {
        return y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getPositionX() {
        return x;
    }

    public void setPositionX(float x) {
        this.x = x;
    }

    public float getPositionY() {
        return y;
    }

    public void setPositionY(float y) {
        this.y = y;
    }

    public float getTranslateX() {
        return getOffsetX();
    }

    public float getTranslateY() {
        return getOffsetY();
    }

    public void setTranslateX(float translateX) {
        setOffsetX(translateX);
    }

    public void setTranslateY(float translateY) {
        setOffsetY(translateY);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public void setSourceWidth(int sourceWidth) {
        this.sourceWidth = sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public void setSourceHeight(int sourceHeight) {
        this.sourceHeight = sourceHeight;
    }

    /** The picture's own size (as decoded), the same as the source size. */
    public int getImageWidth() {
        return sourceWidth;
    }

    public void setImageWidth(int imageWidth) {
        sourceWidth = imageWidth;
    }

    public int getImageHeight() {
        return sourceHeight;
    }

    public void setImageHeight(int imageHeight) {
        sourceHeight = imageHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    /** The drawn width; 0 means the layer's width. */
    public float getDisplayWidth() {
        return displayWidth > 0 ? displayWidth : width;
    }

    public void setDisplayWidth(float displayWidth) {
        this.displayWidth = displayWidth;
    }

    public float getDisplayHeight() {
        return displayHeight > 0 ? displayHeight : height;
    }

    public void setDisplayHeight(float displayHeight) {
        this.displayHeight = displayHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setOpacity(float opacity) {
        setAlpha(opacity);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Sets the end time from the start time. */
    public void setDuration(long duration) {
        this.endTime = startTime + duration;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    /** The first time (ms) the layer shows: its start time. */
    public long getStartFrame() {
        return startTime;
    }

    /** The last time (ms) the layer shows: its end time. */
    public long getEndFrame() {
        return endTime;
    }

    /** The times (ms) at which the layer starts showing again, with {@link #getEndFrames()}. */
    public long[] getStartFrames() {
        return startTimes;
    }

    public void setStartFrames(long[] startFrames) {
        startTimes = startFrames;
    }

    public long[] getEndFrames() {
        return endTimes;
    }

    public void setEndFrames(long[] endFrames) {
        endTimes = endFrames;
    }

    public long[] getStartTimes() {
        return startTimes;
    }

    public void setStartTimes(long[] startTimes) {
        this.startTimes = startTimes;
    }

    public long[] getEndTimes() {
        return endTimes;
    }

    public void setEndTimes(long[] endTimes) {
        this.endTimes = endTimes;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean getLoop() {
        return looping;
    }

    public void setLoop(boolean loop) {
        looping = loop;
    }

    public long getLoopDuration() {
        return loopDuration;
    }

    public void setLoopDuration(long loopDuration) {
        this.loopDuration = loopDuration;
    }

    public Pair<Long, Long> getLoopRange() {
        return loopRange;
    }

    public void setLoopRange(Pair<Long, Long> loopRange) {
        this.loopRange = loopRange;
    }

    public boolean isMaskBase() {
        return maskBase;
    }

    public void setMaskBase(boolean maskBase) {
        this.maskBase = maskBase;
    }

    public AnimatedFilterBase getAnimation() {
        return animation;
    }

    public void setAnimation(AnimatedFilterBase animation) {
        this.animation = animation;
    }

    /** The layer's animations as a set (the one animation set on it is put into a new set). */
    public AnimationSet2 getAnimationSet() {
        if (!(animation instanceof AnimationSet2)) {
            AnimationSet2 set = new AnimationSet2();
            if (animation != null) {
                set.addAnimation(animation);
            }
            animation = set;
        }
        return (AnimationSet2) animation;
    }

    public void setAnimationSet(AnimationSet2 animationSet) {
        animation = animationSet;
    }

    /** Adds an animation to the ones already set: they run together as a set. */
    public void addAnimation(AnimatedFilterBase added) {
        if (animation == null) {
            animation = added;
            return;
        }
        if (!(animation instanceof AnimationSet2)) {
            AnimationSet2 set = new AnimationSet2();
            set.addAnimation(animation);
            animation = set;
        }
        ((AnimationSet2) animation).addAnimation(added);
    }

    /** A transformer runs after the animation at each frame. */
    public void addTransformer(AnimatedFilterBase transformer) {
        if (transformer != null) {
            transformers.add(transformer);
        }
    }

    public List<AnimatedFilterBase> getTransformers() {
        return transformers;
    }

    /** Applies the animation and then the transformers at a time. */
    public void applyAnimations(long frameTime) {
        if (animation != null) {
            animation.apply(frameTime, this);
        }
        for (AnimatedFilterBase transformer : transformers) {
            transformer.apply(frameTime, this);
        }
    }

    public float[] getTextureCoords() {
        return textureCoords;
    }

    public void setTextureCoords(float[] textureCoords) {
        this.textureCoords = textureCoords;
    }

    /**
     * The quad's corners in device coordinates (x, y pairs as a triangle strip) for the layer's
     * place and display size on the surface.
     */
    public float[] getVertexData() {
        float w = surfaceWidth == 0 ? 1 : surfaceWidth;
        float h = surfaceHeight == 0 ? 1 : surfaceHeight;
        float left = (x + getOffsetX()) / w * 2f - 1f;
        float right = (x + getOffsetX() + getDisplayWidth() * scale) / w * 2f - 1f;
        float top = 1f - (y + getOffsetY()) / h * 2f;
        float bottom = 1f - (y + getOffsetY() + getDisplayHeight() * scale) / h * 2f;
        return new float[]{left, bottom, right, bottom, left, top, right, top};
    }
}
