/*
 * Writes a device dump to a file under Documents/Lorvevel/Dump/<fileTime>/ and then renames that
 * file using fields read back from its own start. On API 30 and up the file is a MediaStore row
 * written through a content URI; on older releases it is a plain File opened for append.
 * createLogFile must run first to open the stream, logToFile appends raw bytes to it, and stop
 * flushes and closes it. parseRxDataToQueue takes a 256-byte slice of each received packet and
 * queues it both raw and as hex text. renameLogfile reads the first 256 bytes back and builds the
 * new name from two 48-byte fields in them.
 */
package com.lorvevel.liblogdump.minidump;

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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogDumpParser extends AbstractLogParser {

    static final String TAG = "LogDumpParser";

    /**
     * mRawFile and mFos are used only on API 29 and lower; they stay null on newer releases or
     * when createLogFile fails, and the null checks in logToFile and stop then skip the work.
     */
    private File mRawFile = null;
    private FileOutputStream mFos = null;

    /**
     * Set by renameLogfile and returned by getNewLogFileName; it is null until a rename has
     * composed a name.
     */
    private String mNewFileName;

    // Scoped storage (API above 29)
    private Uri mCurrentUri = null;
    private OutputStream mOutputStream;
    /**
     * Kept from createLogFile because renameLogfile needs the content resolver again on the
     * MediaStore path.
     */
    private Context mCtx = null;

    @Override
    public final void createLogFile(Context ctx, String fileTime, String fileName) {

        mCtx = ctx;
        // The trailing separator makes this a directory prefix, e.g. fileTime "T1" gives
        // Lorvevel/Dump/T1/ under Documents; both branches build on it.
        final String TASK_FOLDER = "Lorvevel" + File.separator + "Dump" + File.separator + fileTime + File.separator;
        try {
            // SDK_INT greater than Q means API 30 and up, which go through MediaStore instead of a
            // direct path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                String relativeLocation = Environment.DIRECTORY_DOCUMENTS + File.separator + TASK_FOLDER;
                ContentResolver contentResolver = mCtx.getContentResolver();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
                Uri MediaUri = MediaStore.Files.getContentUri("external");
                Uri uri = contentResolver.insert(MediaUri, contentValues);
                mCurrentUri = uri;
                // The returned stream is kept open across logToFile calls until stop closes it.
                mOutputStream = contentResolver.openOutputStream(uri);

            } else {
                final String FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + TASK_FOLDER;
                File dir = new File(FILE_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                mRawFile = new File(FILE_PATH, fileName);
                if (!mRawFile.exists())
                    mRawFile.createNewFile();
                 // Append mode: if a file with this name already exists, new bytes go after its
                 // old content instead of replacing it.
                 mFos = new FileOutputStream(mRawFile, true);
            }

        } catch (IOException e1) {
            // The exception is only printed, so a failed open leaves the stream null and later
            // logToFile calls drop their data without error.
            e1.printStackTrace();
        }
    }

    @Override
    public final void logToFile(byte[] bytes2write) {
        try {
            // The branch must match the one taken in createLogFile so that the stream that was
            // actually opened is the one written.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (mOutputStream == null) {
                    return;
                }
                mOutputStream.write(bytes2write);
            } else {
                if (mFos == null) {
                    return;
                }
                mFos.write(bytes2write);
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
    public final void stop() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (mOutputStream != null) {
                    // Flushed before closing so buffered bytes reach the file before renameLogfile
                    // reads it back.
                    mOutputStream.flush();
                    mOutputStream.close();
                }
            } else {
                if (mFos != null) {
                    mFos.flush();
                    mFos.close();
                }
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
    public final boolean parseRxDataToQueue(byte[] indData) {

        byte[] logData = new byte[256];
        // Copies exactly bytes 14 to 269, so indData needs at least 270 bytes or arraycopy throws;
        // anything after byte 269 is ignored.
        System.arraycopy(indData, 14, logData, 0, logData.length);

        addLogToQueue(logData);
        // The same 256 bytes also go out as hex text through Converter.byte2HexStr; the method
        // returns true in every case that does not throw.
        addLogToTextureQueue(Converter.byte2HexStr(logData));

        return true;
    }

    @Override
    public final void renameLogfile(String oldFileName, String time) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (mCurrentUri == null) {
                return;
            }
            try {
                ContentResolver contentResolver = mCtx.getContentResolver();
                // Reads back the start of what logToFile wrote, where the name fields sit; a short
                // read leaves the rest of readIn zero.
                InputStream inputStream = contentResolver.openInputStream(mCurrentUri);
                byte[] readIn = new byte[256];
                inputStream.read(readIn);
                inputStream.close();

                mNewFileName = getNewFilename(readIn, oldFileName);
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, mNewFileName);
                // Only the display name changes, so the row keeps the relative path set in
                // createLogFile.
                contentResolver.update(mCurrentUri, contentValues, null, null);

            } catch (IOException e1) {
                e1.printStackTrace();
            }

        } else {
            if (mRawFile == null) {
                return;
            }
            try {
                // The folder is rebuilt from time, so time must equal the fileTime given to
                // createLogFile for renameTo to keep the file in the same folder.
                final String TASK_FOLDER = "Lorvevel" + File.separator + "Dump" + File.separator + time + File.separator;
                final String FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + TASK_FOLDER;
                BufferedInputStream bufferedInputStream = null;
                byte readIn[] = new byte[256];
                bufferedInputStream = new BufferedInputStream(new FileInputStream(mRawFile));
                bufferedInputStream.read(readIn, 0, 256);
                bufferedInputStream.close();

                mNewFileName = getNewFilename(readIn, oldFileName);
                File toFile = new File(FILE_PATH, mNewFileName);
                mRawFile.renameTo(toFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // compose new filename
    private String getNewFilename(byte[] readIn, String oldFileName) {
        byte tmp1[] = new byte[48];
        byte tmp2[] = new byte[48];
        // The two fields are bytes 63 to 110 and 111 to 158, so readIn needs at least 159 bytes;
        // both callers pass 256.
        System.arraycopy(readIn, 63, tmp1, 0, tmp1.length);
        System.arraycopy(readIn, 111, tmp2, 0, tmp2.length);

        String fwPluginName = new String(tmp1);
        // Path separators are removed so the field cannot add directory levels to the composed
        // name.
        fwPluginName = fwPluginName.replace("/", "");
        fwPluginName = fwPluginName.replace("\\", "");
        String dumpDateTime = new String(tmp2);
        dumpDateTime = dumpDateTime.replace("/", "");
        dumpDateTime = dumpDateTime.replace(":", "");
        // Slashes, colons and spaces are dropped, e.g. "A/B C:D" becomes "ABCD".
        dumpDateTime = dumpDateTime.replace(" ", "");
        String arr1[] = oldFileName.split("_");
        String arr2[] = oldFileName.split("\\.");
        // For oldFileName "abc_1.bin" this gives "abc_<name>_<time>.bin"; trim strips zero padding
        // and other chars up to space at both ends, and a name without "." makes arr2[1] throw.
        return arr1[0] + "_" + fwPluginName.trim() + "_" + dumpDateTime.trim() + "." + arr2[1];
    }

    @Override
    public final String getNewLogFileName() {
        return mNewFileName;
    }
}
