/*
 * Runs on the UI thread after audio mixing and passes the mixed file's path, with the view that
 * started the export, to the fragment's onVideoGenerated.
 */
package com.video.master.function.edit.fragment;

class ExportSuccessRunnable implements Runnable
{

    final AudioProcessCallback callback;
    final String path;

    ExportSuccessRunnable(AudioProcessCallback callback, String path)
    {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void run()
    {
        ExportCallback exportCallback = callback.exportCallback;
        exportCallback.fragment.onVideoGenerated(path, exportCallback.view);
    }

}
