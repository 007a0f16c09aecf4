/*
 * Keeps a tag-keyed set of LorvevelHaListener instances and sends each event to all of them.
 * addListener, removeListener and clearListener change the map while holding this object's
 * monitor. Every dispatch method iterates the ConcurrentHashMap values without that lock, so
 * registration and dispatch can run at the same time on different threads. Listeners are called in
 * the map's iteration order, not in registration order, and all arguments are forwarded unchanged.
 * Every setting dispatcher writes a debug line with its own name first; the success, timeout and
 * device status and data dispatchers do not.
 */
package com.lorvevel.libha;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

public class LorvevelHaListenerMgr {
    private static final String TAG = "LorvevelHaListenerMgr";
    /**
     * A single logger per manager, used only for debug lines.
     */
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * ConcurrentHashMap lets the dispatch loops iterate while another thread adds or removes
     * entries without throwing ConcurrentModificationException. A listener added or removed
     * mid-dispatch may or may not be called for that event.
     */
    private ConcurrentHashMap<String, LorvevelHaListener> mAddrListenerMap = new ConcurrentHashMap<>();

    /**
     * A null tag or listener is ignored silently. A tag that is already present keeps its first
     * listener: adding a second listener under tag "a" leaves the original in place, so a caller
     * must call removeListener first to swap it.
     */
    public final void addListener(String tag, LorvevelHaListener l) {
        // The lock makes the containsKey check and the put one step relative to other add and
        // remove calls. Without it, two threads adding the same tag could both pass the check, and
        // the later put would replace the earlier listener.
        synchronized (this) {
            if (tag == null || l == null) {
                return;
            }
            if (mAddrListenerMap.containsKey(tag)) {
                return;
            }
            gLogger.d(TAG, "addListener: tag = " + tag);
            mAddrListenerMap.put(tag, l);
        }
    }

    /**
     * The log runs before the lock and the null check, so a null tag is still logged. Removing a
     * tag that is not present does nothing but still logs "removed".
     */
    public final void removeListener(String tag) {
        gLogger.d(TAG, "removeListener: tag = " + tag);
        synchronized (this) {
            if (tag == null) {
                return;
            }
            mAddrListenerMap.remove(tag);
            gLogger.d(TAG, "removed");
        }
    }

    /**
     * A dispatch loop already running on another thread may still reach listeners it had not yet
     * visited, because the values iterator is weakly consistent.
     */
    public final void clearListener() {
        gLogger.d(TAG, "clearListener");
        synchronized (this) {
            mAddrListenerMap.clear();
            gLogger.d(TAG, "cleared");
        }
    }

    /**
     * Calls OnRespSuccess on each listener. As in every dispatcher here, a RuntimeException thrown
     * by one listener ends the loop and propagates to the caller, so the listeners not yet visited
     * miss the event.
     */
    public final void notifyAppListenersSuccess(String op){
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.OnRespSuccess(op);
            }
        }
    }

    /**
     * Listeners run one after another on the calling thread, so a slow listener delays the rest.
     */
    public final void onResponseTimeout() {
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) l.onResponseTimeout();
        }
    }

    /**
     * Sends tag to all listeners rather than only the one registered under it, and leaves the map
     * unchanged, so unregistering still needs removeListener.
     */
    public final void onStopped(String tag) {
        gLogger.d(TAG,"onStopped: " + tag);
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) l.onStopped(tag);
        }
    }

    /**
     * kind and status are not filtered, so every listener sees every kind.
     */
    public final void notifyUpdateDeviceStatus(int kind, int status) {
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyUpdateDeviceStatus(kind, status);
            }
        }
    }

    /**
     * data is passed by reference, so a listener that mutates it changes what later listeners in
     * the same loop receive.
     */
    public final void notifyUpdateDeviceData(int kind, Object data) {
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyUpdateDeviceData(kind, data);
            }
        }
    }

    /**
     * The setting dispatchers below all share this shape: log the name, then call the same-named
     * method on each listener with the arguments in the same order.
     */
    public final void notifyHearThroughSwitch(byte status, byte targetIndex) {
        gLogger.d(TAG, "notifyHearThroughSwitch");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHearThroughSwitch(status, targetIndex);
            }
        }
    }

    /**
     * The same array instance reaches every listener, with no copy made here.
     */
    public final void notifyHaLevelIndex(byte status, byte[] data) {
        gLogger.d(TAG, "notifyHaLevelIndex");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaLevelIndex(status, data);
            }
        }
    }

    public final void notifyHaLevelSyncSwitch(byte status, byte targetIndex) {
        gLogger.d(TAG, "notifyHaLevelSyncSwitch");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaLevelSyncSwitch(status, targetIndex);
            }
        }
    }

    /**
     * The array parameter named targetIndex is delivered unchanged as the listener's data
     * argument.
     */
    public final void notifyHaLevelModeMaxCount(byte status, byte[] targetIndex) {
        gLogger.d(TAG, "notifyHaLevelModeMaxCount");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaLevelModeMaxCount(status, targetIndex);
            }
        }
    }

    public final void notifyHaVolumeIndex(byte status, byte[] data) {
        gLogger.d(TAG, "notifyHaVolumeIndex");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaVolumeIndex(status, data);
            }
        }
    }

    public final void notifyHaVolumeSyncSwitch(byte status, byte targetIndex) {
        gLogger.d(TAG, "notifyHaVolumeSyncSwitch");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaVolumeSyncSwitch(status, targetIndex);
            }
        }
    }

    public final void notifyHaModeIndex(byte status, byte targetIndex) {
        gLogger.d(TAG, "notifyHaModeIndex");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaModeIndex(status, targetIndex);
            }
        }
    }

    /**
     * The byte and the array keep their order, so listeners get targetIndex before data.
     */
    public final void notifyHaSpecificModeTable(byte status, byte targetIndex, byte[] data) {
        gLogger.d(TAG, "notifyHaSpecificModeTable");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaSpecificModeTable(status, targetIndex, data);
            }
        }
    }

    public final void notifyHaAeaSetting(byte status, byte[] data) {
        gLogger.d(TAG, "notifyHaAeaSetting");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaAeaSetting(status, data);
            }
        }
    }

    public final void notifyHaWnrSwitch(byte status, byte targetIndex) {
        gLogger.d(TAG, "notifyHaWnrSwitch");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaWnrSwitch(status, targetIndex);
            }
        }
    }

    public final void notifyHaBeamformingSetting(byte status, byte[] data) {
        gLogger.d(TAG, "notifyHaBeamformingSetting");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaBeamformingSetting(status, data);
            }
        }
    }

    public final void notifyHaAfcSetting(byte status, byte[] data) {
        gLogger.d(TAG, "notifyHaAfcSetting");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaAfcSetting(status, data);
            }
        }
    }

    public final void notifyHaInrSetting(byte status, byte[] data) {
        gLogger.d(TAG, "notifyHaInrSetting");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaInrSetting(status, data);
            }
        }
    }

    /**
     * EQStatus is passed before targetIndex, matching the interface order.
     */
    public final void notifyHaUserEQSwitch(byte status, byte EQStatus, byte targetIndex) {
        gLogger.d(TAG, "notifyHaUserEQSwitch");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaUserEQSwitch(status, EQStatus, targetIndex);
            }
        }
    }

    /**
     * gainTable is shared by all listeners, so a listener that edits it changes the table the next
     * listener sees.
     */
    public final void notifyHaUserEQGain(byte status, byte[] gainTable) {
        gLogger.d(TAG, "notifyHaUserEQGain");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaUserEQGain(status, gainTable);
            }
        }
    }

    public final void notifyHaSpeakerRefTable(byte status, byte[] refTable) {
        gLogger.d(TAG, "notifyHaSpeakerRefTable");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaSpeakerRefTable(status, refTable);
            }
        }
    }

    public final void notifyHaPuretoneGenerator(byte status, byte[] puretoneGenerator) {
        gLogger.d(TAG, "notifyHaPuretoneGenerator");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaPuretoneGenerator(status, puretoneGenerator);
            }
        }
    }

    public final void notifyHaMixModeSetting(byte status, byte[] data) {
        gLogger.d(TAG, "notifyHaMixModeSetting");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaMixModeSetting(status, data);
            }
        }
    }

    public final void notifyHaTuningModeStatus(byte status, byte targetIndex) {
        gLogger.d(TAG, "notifyHaTuningModeStatus");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaTuningModeStatus(status, targetIndex);
            }
        }
    }

    public final void notifyHaTestModeSwitch(byte status, byte targetIndex) {
        gLogger.d(TAG, "notifyHaTestModeSwitch");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaTestModeSwitch(status, targetIndex);
            }
        }
    }

    public final void notifyHaRestoreSetting(byte status, byte targetIndex) {
        gLogger.d(TAG, "notifyHaRestoreSetting");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaRestoreSetting(status, targetIndex);
            }
        }
    }

    /**
     * The argument order status, targetIndex, Mute is kept exactly as the interface declares it.
     */
    public final void notifyHaMute(byte status, byte targetIndex, byte Mute) {
        gLogger.d(TAG, "notifyHaMute");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaMute(status, targetIndex, Mute);
            }
        }
    }

    public final void notifyHaHowlingDetectionSetting(byte status, byte[] data) {
        gLogger.d(TAG, "notifyHaHowlingDetectionSetting");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaHowlingDetectionSetting(status, data);
            }
        }
    }

    public final void notifyHaMpoAdjustment(byte status, byte[] data) {
        gLogger.d(TAG, "notifyHaMpoAdjustment");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaMpoAdjustment(status, data);
            }
        }
    }

    public final void notifyHaInearDetectionSwitch(byte status, byte on) {
        gLogger.d(TAG, "notifyHaInearDetectionSwitch");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaInearDetectionSwitch(status, on);
            }
        }
    }

    public final void notifyHaMicControlChannel(byte status, byte MicControlChannel) {
        gLogger.d(TAG, "notifyHaMicControlChannel");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaMicControlChannel(status, MicControlChannel);
            }
        }
    }

    /**
     * The array parameter named targetIndex arrives at each listener as its frequency argument.
     */
    public final void notifyHaAudiogram(byte status, byte channel, byte[] targetIndex) {
        gLogger.d(TAG, "notifyHaAudiogram");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaAudiogram(status, channel, targetIndex);
            }
        }
    }

    /**
     * Has the same shape as notifyHearThroughSwitch but calls the listeners'
     * notifyHearThroughMode.
     */
    public final void notifyHearThroughMode(byte status, byte targetIndex) {
        gLogger.d(TAG, "notifyHearThroughMode");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHearThroughMode(status, targetIndex);
            }
        }
    }

    /**
     * result is a single byte, not an array, so nothing is shared between listeners here.
     */
    public final void notifyVividPtAfcSetting(byte status, byte result) {
        gLogger.d(TAG, "notifyVividPtAfcSetting");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyVividPtAfcSetting(status, result);
            }
        }
    }

    public final void notifyVividPtLdnrSetting(byte status, byte result) {
        gLogger.d(TAG, "notifyVividPtLdnrSetting");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyVividPtLdnrSetting(status, result);
            }
        }
    }

    /**
     * A listener that throws stops delivery to the rest, as in the other dispatchers.
     */
    public final void notifyHaHearingTestMode(byte status, byte targetIndex) {
        gLogger.d(TAG, "notifyHaHearingTestMode");
        for (LorvevelHaListener l : mAddrListenerMap.values()) {
            if(l != null) {
                l.notifyHaHearingTestMode(status, targetIndex);
            }
        }
    }
}
