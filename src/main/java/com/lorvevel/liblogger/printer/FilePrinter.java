/*
 * Writes log entries to a file in a Documents/Lorvevel/Log folder or in a folder path given by the
 * caller. init works out the folder and file name, then opens a stream. On Android 10 and later it
 * inserts a MediaStore entry under external files; earlier releases create the file on disk and
 * open a FileOutputStream on it. print formats each entry by type and passes it to logToFile,
 * which writes to whichever stream matches the SDK level; destroy closes them. print depends on a
 * stream opened by a prior init.
 */
package com.lorvevel.liblogger.printer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvevel.liblogger.LogInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FilePrinter implements IPrinter {
    static final String TAG = "FilePrinter";
    String mFileName;
    FileOutputStream mFos;
    File mFile;
    /**
     * True when the file name was generated from a device name or the default name; print then
     * accepts entries for any target printer. When false, only entries whose target printer name
     * equals mFileName are written.
     */
    boolean mIsDefaultLog;
    String mFolderPath;
    private OutputStream outputStream;
    private Context mCtx;
    /**
     * Remembered so init(HashMap) can reopen with the same folder.
     */
    private String mCallerPath;

    public FilePrinter(Context context) {
        mCtx = context;
    }

    @Override
    public final boolean init(HashMap<String, String> nameAndVersion) {
        // keeps the caller path given to an earlier init, if any
        return init(mCallerPath, nameAndVersion);
    }

    @Override
    public final boolean init(String caller, HashMap<String, String> nameAndVersion) {
        mCallerPath = caller;
        // The caller value is used as the folder path as given; a null caller is replaced below.
        mFolderPath = caller;
        String fileName;
        boolean success = false;


        // Builds a suffix of an underscore, date digits, another underscore and time digits, so
        // generated file names differ from second to second.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.US);
        Date currentTime = Calendar.getInstance().getTime();
        String time = simpleDateFormat.format(currentTime);

        if (caller == null) {
            // MediaStore's RELATIVE_PATH takes a path relative to shared storage, while older
            // releases need the absolute public Documents directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                mFolderPath = Environment.DIRECTORY_DOCUMENTS + File.separator + "Lorvevel" + File.separator + "Log" + File.separator;
            else
                mFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Lorvevel" + File.separator + "Log" + File.separator;
        }

        if (nameAndVersion.get("folder_name") != null) {
            String folderName = nameAndVersion.get("folder_name");
            // The folder name is appended with no separator added, so a caller path is joined
            // exactly as given.
            mFolderPath += folderName;
        }

        // file_name is used verbatim, with no timestamp or extension. device_name "Pad" instead
        // gives "Pad" plus the time suffix plus ".txt".
        if (nameAndVersion.get("file_name") != null) {
            String appName = nameAndVersion.get("file_name");
            fileName = appName;
            mIsDefaultLog = false;
        } else if(nameAndVersion.get("device_name") != null){
            String appName = nameAndVersion.get("device_name");
            fileName = appName + time + ".txt";
            mIsDefaultLog = true;
        }
        else {
            String appName = "LorvevelLog";
            fileName = appName + time + ".txt";
            mIsDefaultLog = true;
        }

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){ //Q: android 10, API level 29
                ContentResolver resolver = mCtx.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, mFolderPath);
                // insert returns the Uri of the new entry, which is then opened for writing.
                Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                outputStream = resolver.openOutputStream(uri);
            }
            else{ // API level < 29
                File folder = new File(mFolderPath);
                if(!folder.exists())
                {
                    folder.mkdirs();
                }
                mFile = new File(mFolderPath, fileName);
                if (!mFile.exists()) {
                    mFile.createNewFile();
                }
                // should use append mode
                mFos = new FileOutputStream(mFile, true);
            }
            // mFileName is set only after a stream opened, so getPrinterName returns null if the
            // first init failed.
            success = true;
            mFileName = fileName;
        } catch (Exception ex) {
            StringWriter stackTrace = new StringWriter();
            ex.printStackTrace(new PrintWriter(stackTrace));
            Log.e("Lorvevel-Exception", stackTrace.toString());
        }
        return success;
    }

    @Override
    public final void print(LogInfo logInfo) {
        // Non-default files only take entries addressed to them by file name.
        if (mIsDefaultLog == false && (mFileName == null || !mFileName.equals(logInfo.getTargetPrinterName()))) {
            return;
        }
        switch (logInfo.getLogType()) {
            case TEXT:
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HH:mm:ss.SSS", Locale.US);
                String time = simpleDateFormat.format(logInfo.getTimeStamp());
                // For example, tag "Net" and text "up" give the formatted time, then "--Net:up\n".
                String content = time + "--" + logInfo.getTag() + ":" + logInfo.getText() + "\n";
                logToFile(content);
                break;
            case BINARY:
                // Raw bytes are written unchanged, with no timestamp or newline.
                logToFile(logInfo.getRaw());
                break;
            case STRUCTED_LOG:
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS", Locale.US);
                time = simpleDateFormat.format(logInfo.getTimeStamp());
                content = "time = " + time + ", level = " + logInfo.getLogLevelText();
                // With an empty tag the line reads "time = ..., level = ..., " followed by the
                // text.
                if(logInfo.getTag().length()>0){
                    content += ", tag = " + logInfo.getTag();
                }
                content += ", " + logInfo.getText() + "\n";
                logToFile(content);
                break;

            default:
                break;
        }
    }

    @Override
    public final void destroy() {
        try {
            if (mFos != null) {
                mFos.close();
            }
            // Only one of the two streams is opened per SDK level, so each is null-checked.
            if (outputStream != null) outputStream.close();
        } catch (Exception ex) {
            StringWriter stackTrace = new StringWriter();
            ex.printStackTrace(new PrintWriter(stackTrace));
            Log.e("Lorvevel-Exception", stackTrace.toString());
        }
    }

    final void logToFile(String content) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // getBytes uses the platform default charset. Write errors are logged and
                // swallowed, so they never reach print's caller.
                outputStream.write(content.getBytes());
            } else {
                mFos.write(content.getBytes());
            }
        } catch (Exception ex) {
            StringWriter stackTrace = new StringWriter();
            ex.printStackTrace(new PrintWriter(stackTrace));
            Log.e("Lorvevel-Exception", stackTrace.toString());
        }
    }

    final void logToFile(byte[] arr) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Same SDK split as the String overload, for BINARY entries.
                outputStream.write(arr);
            } else {
                mFos.write(arr);
            }
        } catch (Exception ex) {
            StringWriter stackTrace = new StringWriter();
            ex.printStackTrace(new PrintWriter(stackTrace));
            Log.e("Lorvevel-Exception", stackTrace.toString());
        }
    }

    @Override
    public final String getPrinterName() {
        // print compares this name with each entry's target printer name.
        return mFileName;
    }
}
