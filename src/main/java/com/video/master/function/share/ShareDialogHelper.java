/*
 * Shows a bottom sheet of apps that accept a video, laid out in a three-column grid, and sends an
 * ACTION_SEND intent to the app the user picks. show() builds a ShareSource, passes its app list
 * to ShareAdapter and keeps the dialog in a static field. A static set keyed by the activity
 * string blocks a second sheet for the same activity while one is open. Dismissal clears that
 * whole set and drops the stored dialog. Each grid item's click builds the intent, attaches the
 * video Uri, starts the chosen activity and reports statistics.
 */
package com.video.master.function.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.bean.VideoInfo;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.utils.MediaUriUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 展示分享框
 */

public class ShareDialogHelper {

    /**
     * Keyed by Activity.toString(). An entry stays from show() until any dialog is dismissed; then
     * every entry is cleared, not just the one for that activity.
     */
    private static HashSet<String> sharingActivities = new HashSet<>();
    /**
     * Holds only the most recent dialog; the hide callback and the dismiss listener both read it.
     */
    private static BottomSheetDialog bottomSheetDialog;

    public static void show(Activity context, VideoInfo videoInfo) {
        if (null == context) {
            return;
        }
        // A repeat call for an activity whose sheet is still open returns without doing anything.
        if (sharingActivities.contains(context.toString())) {
            return;
        }

        sharingActivities.add(context.toString());
        // The parameter still holds the activity strongly for the whole method, so get() returns
        // it at every use below.
        WeakReference<Activity> weakReference = new WeakReference<>(context);
        ShareSource shareSourceBean = new ShareSource(weakReference.get().getApplicationContext(), videoInfo);
        bottomSheetDialog = new BottomSheetDialog(weakReference.get());
        View contentView = View.inflate(weakReference.get(), R.layout.view_share_bottom_layout, null);
        final AppBarLayout appBarLayout = contentView.findViewById(R.id.bar_layout_share_bottom);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(weakReference.get(), 3));
        // The grid shows only the apps getOtherShareInfos leaves after its exclusions, in reverse
        // query order.
        recyclerView.setAdapter(new ShareAdapter(weakReference.get(), shareSourceBean.getOtherShareInfos()));
        bottomSheetDialog.setContentView(contentView);
        // The behavior belongs to the content view's parent, which exists only after
        // setContentView, so this line must come after it.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) contentView.getParent());
        behavior.setPeekHeight(WowApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.share_bottom_dialog_height));
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // setElevation needs API 21. The app bar gets elevation 5 only while the sheet is
                // fully expanded, and 0 in every other state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        appBarLayout.setElevation(5f);
                    } else {
                        appBarLayout.setElevation(0f);
                    }
                }

                // Dragging the sheet out of sight dismisses the dialog, which triggers the dismiss
                // listener below.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (null != bottomSheetDialog) {
                        bottomSheetDialog.dismiss();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sharingActivities.clear();
                // The field is nulled only if the dismissed dialog is the one stored, so
                // dismissing an older dialog cannot clear a newer one.
                if (bottomSheetDialog == dialog) {
                    bottomSheetDialog = null;
                }
            }
        });

        bottomSheetDialog.show();
    }

    private static class ShareViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        ImageView iconView;

        ShareViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            iconView = itemView.findViewById(R.id.item_icon);
            rootView = itemView;
        }
    }

    private static class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> {

        private ArrayList<ShareSource.ShareInfo> shareInfos = new ArrayList<>();
        private PackageManager packageManager;
        private Activity activity;

        public ShareAdapter(Activity activity, ArrayList<ShareSource.ShareInfo> shareInfos) {
            this.activity = activity;
            this.shareInfos = shareInfos;
            this.packageManager = activity.getApplicationContext().getPackageManager();
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShareViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_share_view, parent, false));
        }

        /**
         * Sends a theme-share report only when ThemeManager has a current theme.
         */
        private void uploadThemeShare() {
            VideoThemeItemBean bean = ThemeManager.getInstance().getCurrentTheme();
            if (bean != null) {
                ShareStatistics.reportThemeShare(bean.getId(), bean.getName());
            }
        }

        @Override
        public void onBindViewHolder(final ShareViewHolder holder, final int position) {
            // Icon and label are loaded from the ResolveInfo through the app-level PackageManager
            // on each bind.
            holder.iconView.setImageDrawable(shareInfos.get(position).resolveInfo.loadIcon(packageManager));
            holder.titleView.setText(shareInfos.get(position).resolveInfo.loadLabel(packageManager));
            // position is captured when the item is bound; the click reads the ShareInfo at that
            // index.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    final ShareSource.ShareInfo shareInfo = shareInfos.get(position);
                    // The stream goes out together with a fixed text string from resources.
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_text));
                    if (null == activity) {
                        return;
                    }

                    // This package gets its Uri from an asynchronous lookup. When the lookup fails
                    // the intent goes out with getUriForPath's Uri, as for every other target.
                    if (shareInfo.resolveInfo.activityInfo.packageName.equals("com.ss.android.ugc.aweme")) {

                        MediaUriUtils.queryUriForPath(activity, shareInfo.postBean.getPath(), new MediaUriUtils.UriCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFailed() {
                                // Passing the fallback Uri to onSuccess means success and failure
                                // both go through the same send code.
                                onSuccess(MediaUriUtils.getUriForPath(activity, shareInfo.postBean.getPath()));
                            }

                            @Override
                            public void onSuccess(Uri uri) {
                                // The receiver is given read and write access to the stream Uri.
                                // NEW_TASK is added, and setClassName targets the exact resolved
                                // activity, so no chooser is shown.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
                                intent.setClassName(shareInfo.resolveInfo.activityInfo.packageName, shareInfo.resolveInfo.activityInfo.name);
                                if (null != activity) {
                                    activity.startActivity(intent);
                                    // Reports the target package and its visible label, then the
                                    // current theme if there is one.
                                    ShareStatistics.reportSaveShare(intent.getPackage(), shareInfos.get(position).resolveInfo.loadLabel(packageManager).toString());
                                    uploadThemeShare();
                                }
                            }
                        });

                    } else {
                        // For other targets the Uri is resolved right away, on the same thread as
                        // the click.
                        Uri uri = MediaUriUtils.getUriForPath(activity, shareInfo.postBean.getPath());
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
                        intent.setClassName(shareInfo.resolveInfo.activityInfo.packageName, shareInfo.resolveInfo.activityInfo.name);
                        if (null != activity) {
                            activity.startActivity(intent);
                            ShareStatistics.reportSaveShare(intent.getPackage(), shareInfos.get(position).resolveInfo.loadLabel(packageManager).toString());
                            uploadThemeShare();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return shareInfos.size();
        }
    }
}
