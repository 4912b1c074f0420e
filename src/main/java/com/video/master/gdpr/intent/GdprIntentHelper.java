/*
 * Decides whether an incoming Intent leads to a readable video file, and shows the
 * gdpr_home_share_intent_has_video toast when a checked source yields none. checkIntentHasVideo
 * looks first at the first ClipData item and then at getData. hasVideoAtUri queries the DATA
 * column of a content Uri and checks the resulting path with FileUtil2.isValidFile. The method
 * returns false once a valid file is found and true otherwise, including for a null intent.
 */
package com.video.master.gdpr.intent;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.video.master.R;
import com.video.master.utils.FileUtil2;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.io.File;

public class GdprIntentHelper {

    /**
     * 检测是否含有视频
     */
    public static boolean checkIntentHasVideo(Intent intent, Context activity) {
        String path;
        boolean result = true;
        if (intent != null) {
            // With no ClipData, or with ClipData that has no items, only the getData check below
            // can change the result.
            if ((intent.getClipData() == null) || (intent.getClipData().getItemCount() == 0)) {
                //如果MediaStore为空就不进行Uri的获取，直接去获取Data
            } else {
                // Only the first clip item is examined, and any further items are ignored.
                Uri uri = intent.getClipData().getItemAt(0).getUri();
                if (uri != null) {
                    // For a file Uri, the file path itself counts as found when
                    // FileUtil2.isValidFile accepts it.
                    if (uri.getScheme().equals("file")) {
                        File file = new File(uri.getPath());
                        path = file.getAbsolutePath();
                        DebugLog.debug("GDPR", "GDPRHelper openActivity play11 path=" + path);
                        if (!TextUtils.isEmpty(path) && FileUtil2.isValidFile(file)) {
                            result = false;
                        }
                    } else if (uri.getScheme().equals("content")) {
                        // A content Uri alone leaves result true; only the query below can clear
                        // it.
                        result = true;
                    }

                    // The MediaStore query runs for either scheme, so a file Uri can also be
                    // cleared here.
                    if (hasVideoAtUri(activity, uri)) {
                        result = false;
                    }

                    DebugLog.debug("GDPR", "GDPRHelper openActivity CursorLoader getClipData end");
                    // This toast reflects the clip item alone, so getData can show the same toast
                    // again below.
                    if (result) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.gdpr_home_share_intent_has_video), Toast.LENGTH_LONG).show();
                    }
                }
            }
            //视频文件路径
            Uri mUri = intent.getData();
            if (mUri != null && !TextUtils.isEmpty(mUri.getPath())) {
                // A path containing media is resolved through a query, and this branch can only
                // clear result, never set it back to true.
                if (mUri.getPath().contains("media")) {
                    if (hasVideoAtUri(activity, mUri)) {
                        result = false;
                    }
                    DebugLog.debug("GDPR", "GDPRHelper openActivity CursorLoader getData end");
                } else {
                    // On KitKat and later, FileUtils2.getPathFromUri resolves the path; older
                    // releases fall back to the raw Uri path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        path = FileUtils2.getPathFromUri(activity, mUri);
                    } else {
                        path = mUri.getPath();
                    }
                    // This branch overwrites result either way: it is true unless the resolved
                    // path is a valid file, even when the ClipData check had already found one.
                    if (!TextUtils.isEmpty(path)) {
                        result = false;
                        File file = new File(path);
                        if (!FileUtil2.isValidFile(file)) {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                    DebugLog.debug("GDPR", "GDPRHelper openActivity play222 path=" + path);
                }

                if (result) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.gdpr_home_share_intent_has_video), Toast.LENGTH_LONG).show();
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when the first row's DATA column names a file that FileUtil2.isValidFile
     * accepts. Any exception is printed and yields false, such as a missing column or an empty
     * cursor, where getString fails after moveToFirst finds no row.
     */
    private static boolean hasVideoAtUri(Context context, Uri uri) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String[] mediaColumns = {MediaStore.Video.Media.DATA};
            CursorLoader cursorLoader = new CursorLoader(context, uri, mediaColumns, null, null, null);
            // loadInBackground runs the query synchronously on the calling thread.
            cursor = cursorLoader.loadInBackground();
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                DebugLog.debug("GDPR", "GDPRHelper openActivity share path=" + path);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (FileUtil2.isValidFile(file)) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
