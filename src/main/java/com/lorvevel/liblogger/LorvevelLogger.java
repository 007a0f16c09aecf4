/*
 * Sends each text record both to logcat and to every registered printer, and binary records to the
 * printers only. The shared instance has an empty prefix. The per-address loggers from
 * LorvevelLoggerMgr are built on this instance's own printer list, so a printer added or removed
 * on any of them is seen by all.
 */
package com.lorvevel.liblogger;

import android.util.Log;

import com.lorvevel.liblogger.printer.IPrinter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's logger: writes to logcat and hands each record to the registered printers
 * (file, callback). One shared instance; LorvevelLoggerMgr keeps one per device address.
 */
public class LorvevelLogger {
    private static final LorvevelLogger sInstance = new LorvevelLogger("");

    private final String mPrefix;
    private final CopyOnWriteArrayList<IPrinter> mPrinters;

    LorvevelLogger(String prefix) {
        this(prefix, new CopyOnWriteArrayList<>());
    }

    LorvevelLogger(String prefix, CopyOnWriteArrayList<IPrinter> printers) {
        mPrefix = prefix;
        mPrinters = printers;
    }

    public static LorvevelLogger getInstance() {
        return sInstance;
    }

    public final void addPrinter(IPrinter printer) {
        // Duplicates are found by equals, so adding the same printer twice registers it once.
        if (!mPrinters.contains(printer)) mPrinters.add(printer);
    }

    public final void removePrinter(IPrinter printer) {
        // destroy runs only when the printer was actually registered.
        if (mPrinters.remove(printer)) printer.destroy();
    }

    final CopyOnWriteArrayList<IPrinter> getPrinters() {
        return mPrinters;
    }

    public final void d(String tag, String msg) {
        Log.d(tag, mPrefix + msg);
        print(new LogInfo(LogInfo.LogType.TEXT, "D", tag, mPrefix + msg, null, null));
    }

    public final void e(String tag, String msg) {
        Log.e(tag, mPrefix + msg);
        print(new LogInfo(LogInfo.LogType.TEXT, "E", tag, mPrefix + msg, null, null));
    }

    public final void e(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        e("Lorvevel-Exception", sw.toString());
    }

    /** Raw bytes to the printer named targetPrinterName (a dump file). */
    public final void logBinary(String targetPrinterName, byte[] raw) {
        // Skips logcat; every printer receives the record, with the target name carried in it.
        print(new LogInfo(LogInfo.LogType.BINARY, "B", "", "", raw, targetPrinterName));
    }

    private void print(LogInfo info) {
        // The copy-on-write list iterates a snapshot, and each printer's exception is swallowed,
        // so one failing printer does not keep the rest from getting the record.
        for (IPrinter p : mPrinters) {
            try {
                p.print(info);
            } catch (Exception ignored) {
            }
        }
    }
}
