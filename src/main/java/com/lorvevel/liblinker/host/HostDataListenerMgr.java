/*
 * Keeps named data listeners in a concurrent map and offers each received packet to them until one
 * claims it by returning true; schedule timeouts go to all of them. Names are unique, so adding a
 * taken name or removing an absent one returns false.
 */
package com.lorvevel.liblinker.host;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HostDataListenerMgr{
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();
    static final String TAG = "HostDataListenerMgr";

    private ConcurrentHashMap<String, HostDataListener>	mNameListenerMap;

    HostDataListenerMgr(){
        mNameListenerMap = new ConcurrentHashMap<>();
    }

    public final boolean addListener(String name, HostDataListener listener){
        // The lock makes the containsKey check and the put one step, so two callers cannot both
        // add the same name.
        synchronized (this){
            if(name == null || listener == null) {
                return false;
            }
            if(mNameListenerMap.containsKey(name)){
                return false;
            }
            mNameListenerMap.put(name, listener);
            gLogger.d(TAG, "state = Listener added: " + name);
            return true;
        }
    }

    public final boolean removeListener(String name){
        synchronized (this){
            if(name == null) {
                return false;
            }
            if(!mNameListenerMap.containsKey(name)){
                return false;
            }
            mNameListenerMap.remove(name);
            gLogger.d(TAG, "state = Listener removed: " + name);
            return true;
        }
    }

    public final boolean clearAllListener(){
        gLogger.d(TAG, "function = clearAllListener()");
        synchronized(this){
            mNameListenerMap.clear();
        }
        return true;
    }

    public final void setLogger(LorvevelLogger logger){
        gLogger = logger;
    }

    public final void onHostPacketReceived(byte[] data) {
        try{
            // Not locked. ConcurrentHashMap iteration has no fixed order, so which listener sees a
            // packet first does not follow the order of adding. Delivery stops at the first
            // listener that returns true, and an exception from a listener ends delivery of this
            // packet to the rest.
            for(Map.Entry<String, HostDataListener> mapEntry : mNameListenerMap.entrySet()){
                if(mapEntry.getValue().onHostPacketReceived(data)){
                    gLogger.d(TAG, "state = " + "onHostPacketReceived: " + mapEntry.getKey() + ", data:" + Converter.byte2HexStr(data) + ", return true");
                    return;
                };
            }
        }catch(Exception e){
            gLogger.e(e);
        }
    }

    public final void onHostScheduleTimeout(TxScheduler.ITxScheduledData data) {
        gLogger.d(TAG, "function = onHostScheduleTimeout()");
        // Every listener is told, whatever it returns.
        synchronized(this){
            for(Map.Entry<String, HostDataListener> mapEntry : mNameListenerMap.entrySet()){
                mapEntry.getValue().onHostScheduleTimeout(data);
            }
        }
    }

}
