/*
 * Handles the end and progress of a video export started by the top fragment. A finished export is
 * first checked against the fragment's cancel flags. Then either theme audio is mixed in through
 * an AudioProcessCallback, or the output replaces the project's first clip at once and
 * onVideoGenerated is posted to the UI thread. The start time is both the key of the cancel flag
 * and the origin of the reported duration.
 */
package com.video.master.function.edit.fragment;

import android.view.View;

import com.video.master.av.edit.VideoExporter;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.utils.file.FileUtils2;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

class ExportCallback implements VideoExporter.ExportListener
{

    final VideoEditTopFragment fragment;
    final VideoEditActivity activity;
    final View view;
    final long startTime;

    ExportCallback(VideoEditTopFragment fragment, VideoEditActivity activity, View view, long startTime)
    {
        this.fragment = fragment;
        this.activity = activity;
        this.view = view;
        this.startTime = startTime;
    }

    @Override
    public void onExportSuccess(File file)
    {
        // startTime cast to int matches the key the cancel listener in startExport writes. The
        // output of a cancelled export is deleted and nothing else happens.
        if (fragment.cancelledFlags.get((int) startTime, false)) {
            FileUtils2.deleteFile(file.getAbsolutePath());
            return;
        }
        // Audio is mixed only when the audio file exists and a theme with a non-zero id is
        // selected; otherwise the plain video path below runs.
        if (fragment.audioPath != null && FileUtils2.exists(fragment.audioPath) && activity.getThemeBean() != null && activity.getThemeBean().getId() != 0) {
            // the video part covers the first 80% of the progress, audio merging the rest
            fragment.progressView.setProgess(0.8f);
            // The pattern 0.0# with '.' as separator keeps at most two decimals and yields text
            // Float.parseFloat can read in any locale, e.g. 0.1234 becomes "0.12".
            DecimalFormat decimalFormat = new DecimalFormat("0.0#");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(symbols);
            fragment.audioFactory.mixAudio(file.getAbsolutePath(), new AudioProcessCallback(this, decimalFormat));
            return;
        }
        activity.setFilePath(file.getAbsolutePath());
        fragment.projectManager.removeClip(0);
        fragment.projectManager.addVideo(file.getAbsolutePath());
        EditStatistics.reportProsSuccess(view.getTag().toString(), String.valueOf(System.currentTimeMillis() - startTime));
        activity.runOnUiThread(new FileSuccessRunnable(this, file));
    }

    @Override
    public void onExportProgress(float progress, long durationMs)
    {
        if (fragment.progressView == null) {
            return;
        }
        // When an audio file is present the video stage fills 0 to 0.8, e.g. progress 0.5 shows
        // 0.4; without one it fills the whole bar.
        if (fragment.audioPath != null && FileUtils2.exists(fragment.audioPath)) {
            fragment.progressView.setProgess(progress * 0.8f);
        } else {
            fragment.progressView.setProgess(progress);
        }
    }

}
