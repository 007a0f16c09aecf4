/*
 * Owns one dump session's parser and passes raw packets to it between startLogger and stop.
 * changeParser must run first, since startLogger and the rename and name calls use its parser.
 * startLogger creates the file and opens the gate that addRawBytesToQueue checks. Each packet the
 * parser accepts raises the manager's log count.
 */
package com.lorvevel.liblogdump;

import android.content.Context;

import com.lorvevel.liblogdump.minidump.LogDumpParser;
import com.lorvevel.liblogdump.onlinedump.OnlineLogParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Raw dump data of one session: hands each packet to the parser of the dump kind, which writes the log file. */
public class AirorhaLinkDbgLogRaw {
    private final LorvevelDumpMgr mMgr;
    private final String mLogDir;
    private final String mLogName;
    private Context mCtx;
    private AbstractLogParser mParser;
    private volatile boolean mStarted;

    public AirorhaLinkDbgLogRaw(LorvevelDumpMgr mgr, String logDir, String logName) {
        mMgr = mgr;
        mLogDir = logDir;
        mLogName = logName;
    }

    public final void changeParser(Context ctx, AbstractLogParser.Type type) {
        mCtx = ctx;
        // Every type other than Mimidump, AncDump included, gets an OnlineLogParser.
        mParser = type == AbstractLogParser.Type.Mimidump ? new LogDumpParser() : new OnlineLogParser();
    }

    public final void startLogger() {
        // Without a given directory, the folder is named from the current local time in
        // yyyyMMdd_HHmmss form.
        String dir = mLogDir != null ? mLogDir : new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // MediaStore types a file by its extension: a name without one (the ANC dump's) gets .bin.
        mParser.createLogFile(mCtx, dir, mLogName.contains(".") ? mLogName : mLogName + ".bin");
        mStarted = true;
    }

    public final void addRawBytesToQueue(byte[] packet) {
        // Packets that arrive before startLogger or after stop are dropped without error.
        if (!mStarted || mParser == null) return;
        // Counted only when the parser returns true.
        if (mParser.parseRxDataToQueue(packet)) mMgr.gLorvevelDumpListenerMgr.notifyUpdateLogCount();
    }

    public final void stop() {
        // Repeated calls stop the parser only once.
        if (!mStarted) return;
        mStarted = false;
        mParser.stop();
    }

    public final void cancel() {
        stop();
    }

    public final void renameLogFileByLogHeader(String logName, String time) {
        mParser.renameLogfile(logName, time);
    }

    public final String getNewLogFileName() {
        return mParser.getNewLogFileName();
    }
}
