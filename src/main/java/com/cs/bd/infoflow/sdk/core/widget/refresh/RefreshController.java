package com.cs.bd.infoflow.sdk.core.widget.refresh;

/** What a list's loads show around it: loading, the content, or the error with its retry. */
public interface RefreshController {
    /** Shows nothing of its own; for lists without a page around them. */
    RefreshController DEFAULT = new RefreshController() {
        @Override
        public void showLoading() {
        }

        @Override
        public void showContent() {
        }

        @Override
        public void showError() {
        }
    };

    void showLoading();

    void showContent();

    void showError();
}
