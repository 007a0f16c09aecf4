/*
 * Callbacks that LorvevelDumpListenerMgr forwards to every listener; stage results are keyed by
 * the stage name string.
 */
package com.lorvevel.liblogdump;

import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;

/** Results of the dump manager and the logs it collects. */
public interface LorvevelDumpListener {
    void OnRespSuccess(String stageName);
    void onResponseTimeout(String stageName);
    void onStopped(String stageName);
    void onRespError(String stageName, String error);
    void onUpdateStatus(String item, byte status);
    void onExceptionStatus(byte status);
    void onOfflineLogStatus(byte status);
    void onOfflineLogRegion(int start, int end, DumpTypeEnum type);
    void onDumpAddrLength(int length, int address, DumpTypeEnum type, int region);
    void onModuleInfo(byte[] info, boolean hasNext);
    void onLog(String text);
    /**
     * Carries no value; listeners read the running total from LorvevelDumpListenerMgr.getLogCount.
     */
    void onLogCount();
}
