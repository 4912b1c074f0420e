package com.video.master.function.magicvideo.video.theme.base;

import android.graphics.Rect;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.magicvideo.video.theme.ThemeResources;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.animation.GpuLayer;

/**
 * Particle effect of a theme: a number of animated layers, each placed by {@link #addParticle} at
 * a random point of the display rect, whose textures are loaded and bound once GL is up.
 */
public abstract class ParticleThemeFilter extends FilterChainGroup {
    protected final ThemeResources themeResources;
    protected final int width;
    protected final int height;
    protected final MediaClip mediaClip;
    protected final Rect displayRect;

    public ParticleThemeFilter(ThemeResources themeResources, int width, int height, MediaClip mediaClip, Rect displayRect) {
        this.themeResources = themeResources;
        this.width = width;
        this.height = height;
        this.mediaClip = mediaClip;
        this.displayRect = displayRect != null ? displayRect : new Rect(0, 0, width, height);
    }

    /** Adds {@link #getParticleCount()} particles at random points of the display rect. */
    protected void initParticles() {
        for (int i = 0; i < getParticleCount(); i++) {
            int x = displayRect.left + (int) (Math.random() * displayRect.width());
            int y = displayRect.top + (int) (Math.random() * displayRect.height());
            addParticle(x, y, i);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        loadTextures();
        for (GpuLayer layer : getLayers()) {
            bindParticleTexture(layer);
        }
    }

    public abstract int getParticleCount();

    /** Loads the particle textures; runs on the GL thread. */
    public abstract void loadTextures();

    /** Adds one particle layer centred on (x, y); position is its index. */
    public abstract void addParticle(int x, int y, int position);

    public abstract void bindParticleTexture(GpuLayer gpuLayer);
}
