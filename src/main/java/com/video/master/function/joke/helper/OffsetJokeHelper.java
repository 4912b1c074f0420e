/*
 * A frame renderer that also shifts the layer vertically, after the base translate, rotate and
 * scale. The shift is the mouth offset, interpolated between the two current keyframes with the
 * same weight.
 */
package com.video.master.function.joke.helper;

import android.opengl.Matrix;

import com.video.master.function.joke.entity.FaceTransformParams;
import com.video.master.gpuimage.filter.animation.AnimatableLayer;

import java.util.List;

public class OffsetJokeHelper extends JokeFrameRenderer {
    
    
    
    public OffsetJokeHelper(List<FaceTransformParams> faceTransformParams,float wScale,float hScale,int offsetLoop,boolean loop) {
        super(faceTransformParams,wScale,hScale,offsetLoop,loop);
    }
    
    @Override
    protected void applyExtraTransform(FaceTransformParams p1,FaceTransformParams p2,float weight,AnimatableLayer layer) {
        // For example, mouth offsets of 0 and 10 at weight 0.5 give 5.
        float offsetY=p1.getMouthY()+(p2.getMouthY()-p1.getMouthY())*weight;
        // An offset of exactly zero returns early and leaves the matrix untouched.
        if(Float.compare(offsetY, 0) == 0) return;
    
        // This translate comes after the base transforms, so the layer's x and y plus the offset
        // are applied in the already rotated and scaled space.
        Matrix.translateM(layer.getMatrix(), 0, layer.convertX(layer.x()),
                layer.convertY(layer.y() + offsetY), 0.0f);
    }
}
