/*
 * WebView subclass that exposes one AndroidObject to page JavaScript under the name android.
 * TimingChecker uses it to receive timing data or errors from each loaded page.
 */
package com.base.health.plugin.timing;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import net.probe.upload.CallerLogger;

public class MyWebView extends WebView{
    /**
     * Both shorter constructors chain to the three-argument one, passing null attributes and a
     * default style of 0.
     */
    public MyWebView(Context context) {
        this(context,null);

    }
    public MyWebView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    private AndroidObject androidObject = null;
    protected AndroidObject getAndroidObject(){
        return this.androidObject;
    }
    public void setAndroidObject(AndroidObject androidObject){
        // A null argument is logged and replaced with a do-nothing object, so the page's android
        // object still exists and its calls are simply ignored.
        if(androidObject == null) {
            CallerLogger.log("AndroidObject can not be null !");
            this.androidObject = new AndroidObject() {
                @Override
                public void onError(String error) {

                }

                @Override
                public void onTiming(String timing) {

                }
            };
        }
        else{
            this.androidObject = androidObject;
        }
        super.addJavascriptInterface(this.androidObject, "android");
    }
}
