package com.video.master;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host adaptation for Robolectric (named in robolectric.properties): a Resources made with
 * `new Resources(...)`, as the app's LocalizedResources is, inflates framework drawables by class
 * name through the system class loader. On a device that is Android's own; here it holds the raw
 * android-all jar, so such drawables (the indeterminate ProgressBar's) would load outside the
 * sandbox. The inflater is given the sandbox's loader instead.
 */
@Implements(DrawableInflater.class)
public class SandboxDrawableInflater {
    @RealObject
    private DrawableInflater realInflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        Shadow.invokeConstructor(DrawableInflater.class, realInflater,
                ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
    }
}
