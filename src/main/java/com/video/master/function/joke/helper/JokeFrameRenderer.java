/*
 * Animates a layer through a list of per-frame face transforms at a fixed frame rate. For each
 * render time it picks the current and the next keyframe and interpolates between them in a
 * straight line: translation (position plus pivot, times the width and height factors), rotation,
 * and scale (a percentage turned into a factor). These are multiplied into the layer's matrix, and
 * subclasses add more through applyExtraTransform. The frame index wraps modulo the list size, and
 * in loop mode a delay shifts the time.
 */
package com.video.master.function.joke.helper;

import android.opengl.Matrix;

import com.video.master.function.joke.entity.FaceTransformParams;
import com.video.master.gpuimage.filter.animation.AnimatableLayer;
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase;

import java.util.List;

/**
 * 平移，缩放，旋转类型
 */
@SuppressWarnings("WeakerAccess")
public class JokeFrameRenderer extends AnimatedFilterBase {
    
    /**
     * Keyframes are indexed modulo their count, so playback wraps back to the first one after the
     * last.
     */
    protected List<FaceTransformParams> frames;
    
    protected int frameIndex;
    /**
     * The time last passed to applyFrame, plus loopOffset when looping.
     */
    protected long elapsedTime;
    /**
     * Milliseconds per keyframe, found by integer division: 25 fps gives 40 ms.
     */
    private int frameDuration;
    private int fps;
    /**
     * When false, the weight is forced to 0 and each keyframe's values hold with no blending.
     */
    private boolean interpolate = true;
    private boolean loop;
    private int loopOffset;
    /**
     * Multipliers on the interpolated positions; values of zero or less are replaced by 1 in
     * normalizeScale.
     */
    private float widthScale, heightScale;
    
    public JokeFrameRenderer(List<FaceTransformParams> faceTransformParamsList, float widthScale, float heightScale, int delay, boolean isLoop) {
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        this.frames = faceTransformParamsList;
        this.loop = isLoop;
        this.loopOffset = delay;
        // Applied at every time after its start, so the frames run for the whole video.
        fillAfter();
        // The default rate is 25 fps, so each keyframe lasts 40 ms.
        setFps(25);
        normalizeScale();
    }
    
    private void normalizeScale() {
        if(widthScale <=0){
            widthScale = 1;
        }
        if(heightScale <=0){
            heightScale = 1;
        }
    }
    
    public void setFps(int fps) {
        this.fps = fps;
        // An fps of 0 throws ArithmeticException here, and an fps above 1000 leaves frameDuration
        // at 0.
        frameDuration = 1000 / fps; //duration of frame in ms
    }
    
    private void applyTranslation(AnimatableLayer layer, float startX, float startY,
                                  float endX, float endY, float weight) {
        float currX = 0, currY = 0;
        currX = startX + (endX - startX) * weight;
        currY = startY + (endY - startY) * weight;
        // Scaling is applied after interpolation, in frame units, before convertX/convertY map the
        // value into layer coordinates.
        currX *= widthScale;
        currY *= heightScale;
        Matrix.translateM(layer.getMatrix(), 0, layer.convertX(currX),
                layer.convertY(currY), 0.0f);
    }
    
    private void applyRotation(AnimatableLayer layer, float rotateStart, float rotateEnd, float weight) {
        float currRotate = rotateStart + (rotateEnd - rotateStart) * weight;
        // Rotating about -z is the same as rotating by the negated angle about +z.
        Matrix.rotateM(layer.getMatrix(), 0, currRotate, 0f, 0f, -1.0f);
    }
    
    private void applyScale(AnimatableLayer layer, float scaleXStart, float scaleYStart,
                            float scaleXEnd, float scaleYEnd, float weight) {
        float scaleX, scaleY;
        scaleX = scaleXStart + (scaleXEnd - scaleXStart) * weight;
        scaleY = scaleYStart + (scaleYEnd - scaleYStart) * weight;
        Matrix.scaleM(layer.getMatrix(), 0, scaleX, scaleY, 1f);
    }
    
    @Override
    protected void applyFrame(float playTime, long currentTime, final AnimatableLayer layer) {
        super.applyFrame(playTime, currentTime, layer);
        elapsedTime = currentTime;
        if(frames.isEmpty()){
            return;
        }
        if(loop){
            elapsedTime += loopOffset;
        }
        // Worked example: time 130 ms with 40 ms frames gives rawIndex 3. With three keyframes,
        // frameIndex is 0 and the next is 1, and the weight is (130 - 120) / 40 = 0.25.
        int rawIndex = (int) (elapsedTime / frameDuration);
        frameIndex = rawIndex % frames.size();
        int nextFrameIndex = (rawIndex + 1) % frames.size();
        
        final FaceTransformParams p1 = frames.get(frameIndex);
        final FaceTransformParams p2 = frames.get(nextFrameIndex);
        
        float weight = (elapsedTime - (long) rawIndex * frameDuration) / (float) frameDuration;
        // A weight outside 0..1 is clamped to 1, so the next keyframe's values are used.
        if(weight < 0 || weight > 1.0f){
            weight = 1.0f;
        }
        if(!interpolate){
            weight = 0;
        }
        // Each Matrix call post-multiplies, so vertices are scaled first, then rotated, then
        // translated; changing the order of these calls changes the result. The pivot is added to
        // the position so the translation places the pivot point.
        applyTranslation(layer, p1.getPosX() + p1.getPivotX(), p1.getPosY() + p1.getPivotY(),
                p2.getPosX() + p2.getPivotX(), p2.getPosY() + p2.getPivotY(), weight);
        
        applyRotation(layer, p1.getRotate(), p2.getRotate(), weight);
        // Scales are stored as percentages: 100 becomes a factor of 1.0.
        applyScale(layer, p1.getScaleX() / 100.f, p1.getScaleY() / 100.f
                , p2.getScaleX() / 100.f, p2.getScaleY() / 100.f, weight);
        // The hook runs after the base transforms, so anything it adds acts in the layer space
        // they set up.
        applyExtraTransform(p1, p2, weight, layer);
    }
    
    /**
     * This is a no-op by default; subclasses override it to add per-frame transforms using the
     * same pair of keyframes and weight.
     */
    protected void applyExtraTransform(FaceTransformParams p1, FaceTransformParams p2, float weight, AnimatableLayer layer) {
        
    }
}
