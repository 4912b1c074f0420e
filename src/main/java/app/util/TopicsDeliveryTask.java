/*
 * Runs on the main thread and delivers the parsed topics when at least one exists. Otherwise it
 * reports failure with the topic_null message, so an empty JSON array [] also counts as failure.
 */
package app.util;

import app.firebase.FirebaseSdk;
import app.firebase.StringIds;

class TopicsDeliveryTask implements Runnable {
    final TopicsCallback owner;

    TopicsDeliveryTask(TopicsCallback owner) {
        this.owner = owner;
    }

    public void run() {
        if(owner.topics.size() > 0){
            owner.callback.onSuccess(owner.topics);
        }else {
            owner.callback.onFailure(new Exception(FirebaseSdk.appContext.getString(StringIds.topic_null)));
        }
    }
}
