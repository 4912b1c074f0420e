/*
 * Runnable that NetworkImageView$1 posts to replay an immediate image response later, passing
 * isImmediate as false so the repost branch is skipped.
 */
package com.mopub.volley.toolbox;

class NetworkImageView$1$1 implements Runnable {
    final/* synthetic */ NetworkImageView$1 this$1;
    final/* synthetic */ ImageLoader.ImageContainer val$a;
    
    NetworkImageView$1$1(final NetworkImageView$1 this$1, final ImageLoader.ImageContainer container) {
        this.this$1 = this$1;
        this.val$a = container;
    }
    
    @Override
    public void run() {
        this.this$1.onResponse(this.val$a, false);
    }
}
