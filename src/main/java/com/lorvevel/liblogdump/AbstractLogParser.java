/*
 * Base for the dump parsers: implementations create the log file, decode packets in
 * parseRxDataToQueue and write through logToFile. The two final methods are the output paths for
 * decoded bytes and decoded text.
 */
package com.lorvevel.liblogdump;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;

/** Turns the log packets of one dump kind into a log file; decoded text also goes to the SDK's logger. */
public abstract class AbstractLogParser {
    public enum Type { AncDump, Mimidump, Onlinedump }

    public abstract void createLogFile(Context ctx, String fileTime, String fileName);
    public abstract void logToFile(byte[] bytes);
    public abstract void stop();
    public abstract boolean parseRxDataToQueue(byte[] packet);
    public abstract void renameLogfile(String oldFileName, String time);
    public abstract String getNewLogFileName();

    /** Bytes decoded from a packet: written to the log file. */
    public final void addLogToQueue(byte[] bytes) {
        logToFile(bytes);
    }

    /** Text decoded from a packet. */
    public final void addLogToTextureQueue(String text) {
        // Goes to the shared logger under the "DumpLog" tag, not to the file.
        LorvevelLogger.getInstance().d("DumpLog", text);
    }
}
