/*
 * Callbacks for taps on the home screen's controls, each receiving the tapped View.
 */
package com.video.master.function.home.callback;

import android.view.View;

public interface HomeClickListener {
    void onSearchClick(View v);
    void onHistoryClick(View v);
    void onFavoriteClick(View v);
    void onDownloadClick(View v);
    void onMoreClick(View v);
    void onEditClick(View v);
    void onShareClick(View v);
    void onSettingsClick(View v);
}
