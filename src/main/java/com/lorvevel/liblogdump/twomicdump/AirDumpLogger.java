/*
 * Appends text log events to a file under the public Documents directory for the two-mic dump.
 * startLogger must run first to open the stream. addEventToQueue and stop share that stream under
 * the object's lock. Once stop has run, or opening failed, writes are silently skipped.
 */
package com.lorvevel.liblogdump.twomicdump;

import android.os.Environment;

import com.lorvevel.liblogdump.LogEvent;
import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes the two-mic dump lines to Documents/Lorvevel/<dir>/<file>. */
public class AirDumpLogger {
    private FileOutputStream mOut;
    private File mFile;

    public final void startLogger(String dir, String fileName) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Lorvevel" + File.separator + dir);
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
            mFile = new File(folder, fileName);
            // Opened in append mode, so restarting with the same names adds to the existing file.
            mOut = new FileOutputStream(mFile, true);
        } catch (IOException e) {
            LorvevelLogger.getInstance().e(e);
        }
    }

    public final File getFile() {
        return mFile;
    }

    public final synchronized void addEventToQueue(LogEvent event) {
        if (mOut == null) return;
        try {
            // Writes logStr as UTF-8 with nothing added, so any line breaks must already be in it.
            mOut.write(event.logStr.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LorvevelLogger.getInstance().e(e);
        }
    }

    public final synchronized void stop() {
        try {
            if (mOut != null) mOut.close();
        } catch (IOException e) {
            LorvevelLogger.getInstance().e(e);
        }
        mOut = null;
    }
}
