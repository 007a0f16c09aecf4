/*
 * Forwards each notify call to all registered LorvevelDumpListeners through all() from
 * ListenerFanout. It also keeps a running count of logged items that listeners can read back.
 */
package com.lorvevel.liblogdump;

import com.lorvevel.libbase.ListenerFanout;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;

/** The dump manager's listeners; the stages and loggers report through the notify methods. */
public class LorvevelDumpListenerMgr extends ListenerFanout<LorvevelDumpListener> {
    /**
     * Counts from construction. Nothing here resets it, and removeAllListener leaves it unchanged.
     */
    private int mLogCount = 0;

    public LorvevelDumpListenerMgr() {
        super(LorvevelDumpListener.class);
    }

    public final void removeAllListener() { clearListener(); }
    /**
     * Sends the same OnRespSuccess callback as notifyRespSuccess.
     */
    public final void notifyAppListenersSuccess(String stage) { all().OnRespSuccess(stage); }
    public final void notifyRespSuccess(String stage) { all().OnRespSuccess(stage); }
    public final void notifyRespError(String stage, String error) { all().onRespError(stage, error); }
    public final void notifyResponseTimeout(String stage) { all().onResponseTimeout(stage); }
    public final void onStopped(String stage) { all().onStopped(stage); }
    public final void onUpdateStatus(String item, byte status) { all().onUpdateStatus(item, status); }
    public final void notifyExceptionStatus(byte status) { all().onExceptionStatus(status); }
    public final void notifyOfflineLogStatus(byte status) { all().onOfflineLogStatus(status); }
    public final void notifyOfflineLogRegion(int start, int end, DumpTypeEnum type) { all().onOfflineLogRegion(start, end, type); }
    public final void notifyUpdateDumpAddrLength(int length, int address, DumpTypeEnum type, int region) { all().onDumpAddrLength(length, address, type, region); }
    public final void notifyUpdateModuleInfo(byte[] info, boolean hasNext) { all().onModuleInfo(info, hasNext); }
    public final void notifyUpdateLog(String text) { all().onLog(text); }

    /** Counts the log items written so far and tells the listeners. */
    public final void notifyUpdateLogCount() {
        // Incremented before the callback, so a listener that calls getLogCount sees the new
        // total, for example 1 after the first item.
        mLogCount++;
        all().onLogCount();
    }

    public final int getLogCount() { return mLogCount; }
}
