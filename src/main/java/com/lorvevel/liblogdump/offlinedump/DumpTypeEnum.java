/*
 * Names the three stored log kinds; each one's ordinal is sent.
 */
package com.lorvevel.liblogdump.offlinedump;

/** Kind of stored log; the ordinal goes on the wire. */
public enum DumpTypeEnum {
    Mini_Dump, Exception_Log, Offline_Log
}
