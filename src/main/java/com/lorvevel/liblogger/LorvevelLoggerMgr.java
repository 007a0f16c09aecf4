/*
 * Hands out one logger per device address, created on first request, and a null address gets the
 * shared logger. For address "x" the new logger prefixes lines with "[x] " and uses the shared
 * logger's printers.
 */
package com.lorvevel.liblogger;

import java.util.concurrent.ConcurrentHashMap;

/** Keeps one logger per device address; each prefixes its lines with the address and shares the printers. */
public class LorvevelLoggerMgr {
    private static final LorvevelLoggerMgr sInstance = new LorvevelLoggerMgr();
    private final ConcurrentHashMap<String, LorvevelLogger> mLoggers = new ConcurrentHashMap<>();

    public static LorvevelLoggerMgr getInstance() {
        return sInstance;
    }

    public final LorvevelLogger getLogger(String address) {
        if (address == null) return LorvevelLogger.getInstance();
        return mLoggers.computeIfAbsent(address,
                a -> new LorvevelLogger("[" + a + "] ", LorvevelLogger.getInstance().getPrinters()));
    }
}
