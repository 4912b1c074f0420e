package com.cs.bd.infoflow.sdk.core.widget.refresh;

/** What a list does when the user drags it to refresh or pulls it to load more. */
public interface RefreshListener {
    /** Does nothing on either. */
    RefreshListener NONE = new RefreshListener() {
        @Override
        public void refresh(int action) {
        }

        @Override
        public void loadMore(int action) {
        }
    };

    /** @param action 2 automatic, 3 by the user's drag */
    void refresh(int action);

    /** @param action 4 pulled past the end */
    void loadMore(int action);
}
