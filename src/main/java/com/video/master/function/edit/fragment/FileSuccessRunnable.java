/*
 * Runs on the UI thread after an export without audio mixing and passes the output file's absolute
 * path and the triggering view to onVideoGenerated.
 */
package com.video.master.function.edit.fragment;

import java.io.File;

class FileSuccessRunnable implements Runnable
{

    final ExportCallback exportCallback;
    final File file;

    FileSuccessRunnable(ExportCallback exportCallback, File file)
    {
        this.exportCallback = exportCallback;
        this.file = file;
    }

    @Override
    public void run()
    {
        exportCallback.fragment.onVideoGenerated(file.getAbsolutePath(), exportCallback.view);
    }

}
