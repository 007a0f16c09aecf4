/*
 * print receives every record LorvevelLogger emits. destroy is called when the logger removes the
 * printer. getPrinterName gives the name that binary records can target.
 */
package com.lorvevel.liblogger.printer;

import com.lorvevel.liblogger.LogInfo;

import java.util.HashMap;

/** A log sink: LorvevelLogger hands every LogInfo to each registered printer. */
public interface IPrinter {
    boolean init(HashMap<String, String> nameAndVersion);
    boolean init(String caller, HashMap<String, String> nameAndVersion);
    void print(LogInfo logInfo);
    void destroy();
    String getPrinterName();
}
