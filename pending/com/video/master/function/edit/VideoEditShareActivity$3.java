package com.video.master.function.edit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Subscription flow callback that finishes the screen.
 */
class VideoEditShareActivity$3 implements Function0<Unit> {
    final/* synthetic */ VideoEditShareActivity this$0;
    
    VideoEditShareActivity$3(final VideoEditShareActivity this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public Unit invoke() {
        return onSubscriptionDone();
    }
    
    public Unit onSubscriptionDone() {
        this.this$0.finishAfterSubscribe();
        // Returns null rather than Unit.INSTANCE.
        return null;
    }
}
