/*
 * Mutable pair of a log line's text and its type byte.
 */
package com.lorvevel.liblogdump;

/** One decoded log line and its kind. */
public class LogEvent {
    public byte logType;
    public String logStr;
}
