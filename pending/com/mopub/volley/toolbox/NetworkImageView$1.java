/*
 * Image-load listener for one NetworkImageView. On an error it shows the error image resource if
 * one is set; on a response it shows the bitmap, or else the default image resource when that is
 * nonzero.
 */
package com.mopub.volley.toolbox;

import com.mopub.volley.VolleyError;

class NetworkImageView$1 implements ImageLoader.ImageListener {
    final/* synthetic */ NetworkImageView this$0;
    final/* synthetic */ boolean val$a;
    
    NetworkImageView$1(final NetworkImageView this$0, final boolean val$a) {
        this.this$0 = this$0;
        this.val$a = val$a;
    }
    
    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        if (this.this$0.mErrorImageId != 0) {
            this.this$0.setImageResource(this.this$0.mErrorImageId);
        }
    }
    
    @Override
    public void onResponse(final ImageLoader.ImageContainer imageContainer, final boolean isImmediate) {
        // When the response is immediate and the captured flag is set, the response is reposted
        // through NetworkImageView$1$1, and that second call shows the image.
        if (isImmediate && this.val$a) {
            this.this$0.post(new NetworkImageView$1$1(this, imageContainer));
            return;
        }
        if (imageContainer.getBitmap() != null) {
            this.this$0.setImageBitmap(imageContainer.getBitmap());
            return;
        }
        if (this.this$0.mDefaultImageId != 0) {
            this.this$0.setImageResource(this.this$0.mDefaultImageId);
        }
    }
}
