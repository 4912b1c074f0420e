/*
 * Receives the result of mixing theme audio into an exported video and finishes the export flow
 * from there. On completion it replaces the project's first clip with the mixed file and reports
 * the time since the export began. It then passes the UI work to the main thread. Progress updates
 * fill the last fifth of the shared progress bar.
 */
package com.video.master.function.edit.fragment;

import com.video.master.audio.AudioFactory;
import com.video.master.function.edit.EditStatistics;
import com.video.master.utils.StoragePaths;

import java.text.DecimalFormat;

class AudioProcessCallback implements AudioFactory.AudioProcessListener
{

    final ExportCallback exportCallback;
    final DecimalFormat format;

    AudioProcessCallback(ExportCallback exportCallback, DecimalFormat format)
    {
        this.exportCallback = exportCallback;
        this.format = format;
    }

    @Override
    public void onAudioProcessed(String path)
    {
        // A temporary audio path is cleared and the player's editor UI reset. With audioPath null,
        // ExportCallback no longer scales later progress to 80%.
        if (exportCallback.fragment.audioPath.startsWith(StoragePaths.getTempDirPath())) {
            exportCallback.fragment.audioPath = null;
            if (exportCallback.fragment.getPlayerFragment() != null) {
                exportCallback.fragment.getPlayerFragment().getEditorUi().reset();
            }
        }

        exportCallback.activity.setFilePath(path);
        // The old first clip is removed before the new file is added, so the mixed video becomes
        // the first clip that startExport and onVideoGenerated read.
        exportCallback.fragment.projectManager.removeClip(0);
        exportCallback.fragment.projectManager.addVideo(path);
        exportCallback.fragment.projectManager.clearAudioEdit();
        EditStatistics.reportProsSuccess(exportCallback.view.getTag().toString(), String.valueOf(System.currentTimeMillis() - exportCallback.startTime));
        // onVideoGenerated works on views and the player, so it is queued through runOnUiThread
        // instead of being run from this callback.
        exportCallback.activity.runOnUiThread(new ExportSuccessRunnable(this, path));
    }

    @Override
    public void onProgress(float progress)
    {
        // Maps audio progress 0..1 onto 0.8..1.0. progress = 0.5 formats 0.1 and gives 0.9.
        if (exportCallback.fragment.progressView != null) {
            exportCallback.fragment.progressView.setProgess(Float.parseFloat(format.format(progress * 0.2f)) + 0.8f);
        }
    }

}
