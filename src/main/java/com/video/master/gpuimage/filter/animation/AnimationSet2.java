/*
 * Groups animations so one apply call forwards the frame time to each child in insertion order,
 * each using its own timing; the set's own start, duration and fill flags do not gate that
 * forwarding.
 */
package com.video.master.gpuimage.filter.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Several animations applied together, each at its own times. A fillAfter set on the set applies
 * to each animation in it.
 */
public class AnimationSet2 extends AnimatedFilterBase {
    private final List<AnimatedFilterBase> animations = new ArrayList<>();
    /**
     * Null until setFillAfter is called; after that each child added is given the same value.
     */
    private Boolean childFillAfter;

    public void addAnimation(AnimatedFilterBase animation) {
        if (animation != null) {
            if (childFillAfter != null) {
                animation.setFillAfter(childFillAfter);
            }
            animations.add(animation);
        }
    }

    public void addChild(AnimatedFilterBase animation) {
        addAnimation(animation);
    }

    public void add(AnimatedFilterBase animation) {
        addAnimation(animation);
    }

    /**
     * Returns the live list, so children added through it skip the fillAfter copy.
     */
    public List<AnimatedFilterBase> getAnimations() {
        return animations;
    }

    @Override
    public void setFillAfter(boolean fillAfter) {
        super.setFillAfter(fillAfter);
        childFillAfter = fillAfter;
        for (AnimatedFilterBase animation : animations) {
            animation.setFillAfter(fillAfter);
        }
    }

    @Override
    public long getEndTime() {
        // The set ends at the latest of its own end and every child's end.
        long end = super.getEndTime();
        for (AnimatedFilterBase animation : animations) {
            end = Math.max(end, animation.getEndTime());
        }
        return end;
    }

    @Override
    public void apply(long frameTime, AnimatableLayer layer) {
        if (!animationEnabled) {
            return;
        }
        for (AnimatedFilterBase animation : animations) {
            animation.apply(frameTime, layer);
        }
    }
}
