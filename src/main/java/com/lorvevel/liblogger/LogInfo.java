/*
 * Carries one log record from LorvevelLogger to its printers as a set of final fields. Text
 * records (D, E) fill the tag and text and leave the raw bytes and target printer null. BINARY
 * records carry the bytes and a target printer name, with empty tag and text.
 */
package com.lorvevel.liblogger;

import java.util.Date;

/** One log record as handed to the printers. */
public class LogInfo {
    public enum LogType { TEXT, BINARY, STRUCTED_LOG }

    private final LogType mLogType;
    private final String mTag;
    private final String mText;
    private final byte[] mRaw;
    private final String mLogLevelText;
    private final String mTargetPrinterName;
    /**
     * Stamped when the record is built, not when a printer writes it.
     */
    private final Date mTimeStamp = new Date();

    public LogInfo(LogType type, String logLevelText, String tag, String text, byte[] raw, String targetPrinterName) {
        mLogType = type;
        mLogLevelText = logLevelText;
        mTag = tag;
        mText = text;
        mRaw = raw;
        mTargetPrinterName = targetPrinterName;
    }

    public final LogType getLogType() { return mLogType; }
    public final String getTag() { return mTag; }
    public final String getText() { return mText; }
    public final byte[] getRaw() { return mRaw; }
    public final String getLogLevelText() { return mLogLevelText; }
    public final String getTargetPrinterName() { return mTargetPrinterName; }
    public final Date getTimeStamp() { return mTimeStamp; }
}
