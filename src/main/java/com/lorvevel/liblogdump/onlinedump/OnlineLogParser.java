/*
 * Receives raw online-log frames, copies each whole frame to a dump file, and pulls texture text
 * out of two frame kinds into a separate queue. createLogFile must run first. It opens one output
 * stream, chosen by SDK level; logToFile appends to that stream and stop flushes and closes it.
 * parseRxDataToQueue checks the frame length and hands the full frame to addLogToQueue. For the
 * two matching type bytes it also passes the body to parsingTextureLog, which drops a fixed
 * 10-byte prefix and queues the rest as text.
 */
package com.lorvevel.liblogdump.onlinedump;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvevel.liblogdump.AbstractLogParser;
import com.lorvevel.libutils.Converter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OnlineLogParser extends AbstractLogParser {
    static final String TAG = "OnlineLogParser";
    /**
     * Stream used on Android Q and later. It stays null if createLogFile was not called or failed,
     * and writes are then skipped.
     */
    private OutputStream mOutputStream;
    private LoggerList<Byte> ret = null;

    /**
     * Number of leading body bytes that parsingTextureLog drops before the texture text.
     */
    private int LENGTH_TEXTURE_HEADER = 10;


    private File mRawFile = null;
    /**
     * Append stream used below Android Q; it is checked for null in the same way as mOutputStream.
     */
    private FileOutputStream mFos = null;
    /**
     * Builds the location Documents/Lorvevel/Dump/<FolderName>/<LogName>. On Q and later a new
     * MediaStore entry is inserted under that relative path. Below Q the folders and file are
     * created if missing and opened in append mode, so an existing log keeps its content. An
     * IOException is only printed, which leaves the stream null.
     */
    @Override
    public final void createLogFile(Context ctx, String FolderName, String LogName) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String path = Environment.DIRECTORY_DOCUMENTS + File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + FolderName + File.separator;
                ContentResolver resolver = ctx.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, LogName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
                Uri fileUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                mOutputStream = resolver.openOutputStream(fileUri);

            } else {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + FolderName + File.separator;
                File dFile = new File(path);
                if (!dFile.exists()) {
                    dFile.mkdirs();
                }
                mRawFile = new File(path, LogName);
                if (!mRawFile.exists()) {
                    mRawFile.createNewFile();
                }
                mFos = new FileOutputStream(mRawFile, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bytes to the stream that createLogFile opened in the same SDK branch. Errors are
     * logged and dropped, so one failed write does not stop later ones.
     */
    @Override
    public final void logToFile(byte[] data) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if(mOutputStream == null) return;
                mOutputStream.write(data);
            } else {
                if(mFos == null) return;
                mFos.write(data);
            }
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException 2: " + e.getMessage());
        }
    }

    /**
     * Flushes, then closes the active stream; it does nothing if no stream was opened.
     */
    @Override
    public final void stop() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if(mOutputStream == null) return;
                mOutputStream.flush();
                mOutputStream.close();
            } else {
                if(mFos == null) return;
                mFos.flush();
                mFos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException 2: " + e.getMessage());
        }
    }

    @Override
    public final boolean parseRxDataToQueue(byte[] buffer) {

        // Frames shorter than 6 bytes are refused, because the header fields read below sit at
        // bytes 2 to 5.
        if (buffer == null || buffer.length < 6) {
            return false;
        }

        // The length field in bytes 2–3 counts 2 bytes beyond the body. Example: a field of 20
        // gives packetLen 18, so the buffer needs at least 24 bytes and the body is bytes 6 to 23.
        int packetLen = Converter.bytesToShort(buffer[3], buffer[2]) - 2;

        // Rejects a negative length, or a body that would run past the buffer end, before any copy
        // is made.
        if (packetLen < 0 || packetLen > buffer.length - 6) {
            return false;
        }

        byte[] dataNoHeader = new byte[packetLen];

        System.arraycopy(buffer, 6, dataNoHeader, 0, packetLen);

        // The whole frame, header included, is queued, not only the body.
        addLogToQueue(buffer);

        // both log types carry texture text
        if ((buffer[4] == 0x10) && (buffer[5] == 0x0f)) {
            parsingTextureLog(dataNoHeader);
        } else if ((buffer[4] == 0x40) && (buffer[5] == 0x0f)) {
            parsingTextureLog(dataNoHeader);
        }
        return true;
    }

    /**
     * An 18-byte body leaves 8 bytes for Converter.hexToAsciiString. A body shorter than 10 bytes
     * is ignored, and exactly 10 bytes converts an empty array. The method is synchronized, so
     * concurrent calls add to the texture queue one at a time.
     */
    public final synchronized void parsingTextureLog(byte[] dataNoHeader) {
        if (dataNoHeader == null || dataNoHeader.length < LENGTH_TEXTURE_HEADER) {
            return;
        }
        byte[] dataWithoutHeader = new byte[dataNoHeader.length - LENGTH_TEXTURE_HEADER];
        System.arraycopy(dataNoHeader, LENGTH_TEXTURE_HEADER, dataWithoutHeader, 0, dataWithoutHeader.length);
        addLogToTextureQueue(Converter.hexToAsciiString(dataWithoutHeader));
    }

    /**
     * Always returns null.
     */
    @Override
    public final String getNewLogFileName() {
        return null;
    }
    /**
     * Does nothing; the log file is never renamed here.
     */
    @Override
    public void renameLogfile(String dirparth, String logPath) {
        return;
    }
}
