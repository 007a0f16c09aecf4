/*
 * Keeps named state listeners in a concurrent map and broadcasts each host event (connected,
 * disconnected, initialized, error, waiting connectable) to every one of them. Each broadcast
 * holds this manager's lock, so adding, removing or clearing from another thread waits until the
 * broadcast ends. A listener that changes the registry from its own callback still proceeds,
 * because the lock is reentrant. Null names, null listeners and names already present are rejected
 * with false.
 */
package com.lorvevel.liblinker.host;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HostStateListenerMgr {
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();
    static final String TAG = "HostStateListenerMgr";

    private ConcurrentHashMap<String, HostStateListener>	mNameListenerMap;

    HostStateListenerMgr(){
        mNameListenerMap = new ConcurrentHashMap<>();
    }

    public final boolean addListener(String name, HostStateListener listener){
        synchronized (this) {
            if(name == null || listener == null) {
                return false;
            }
            if(mNameListenerMap.containsKey(name)){
                return false;
            }
            mNameListenerMap.put(name, listener);

            gLogger.d(TAG, "state = " + "Listener added: " + name);
            // The count is read while still holding the lock, so it includes this add.
            gLogger.d(TAG, "state = " + "Listener cnt: " + mNameListenerMap.entrySet().size());
        }
        return true;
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
        }
        return true;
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

    public final void onHostConnected() {
        gLogger.d(TAG, "function = " + "onHostConnected()");
        synchronized(this){
            // No exception is caught here: an exception from a listener reaches the caller, and
            // the listeners after it are not notified.
            for(Map.Entry<String, HostStateListener> mapEntry : mNameListenerMap.entrySet()){
                mapEntry.getValue().onHostConnected();
            }
        }
    }

    public final void onHostDisconnected() {
        gLogger.d(TAG, "function = " + "onHostDisconnected()");
        synchronized(this){
            for(Map.Entry<String, HostStateListener> mapEntry : mNameListenerMap.entrySet()){
                mapEntry.getValue().onHostDisconnected();
            }
        }
    }

    public final void onHostInitialized(){
        gLogger.d(TAG, "function = " + "onHostInitialized()");
        synchronized(this){
            for(Map.Entry<String, HostStateListener> mapEntry : mNameListenerMap.entrySet()){
                mapEntry.getValue().onHostInitialized();
            }
        }
    }

    public final void onHostError(int errorCode) {
        // The error code is passed on unchanged; GeneralHost sends 2002 when starting a connection
        // throws.
        gLogger.d(TAG, "function = " + "onHostError: " + errorCode);
        synchronized(this){
            for(Map.Entry<String, HostStateListener> mapEntry : mNameListenerMap.entrySet()){
                mapEntry.getValue().onHostError(errorCode);
            }
        }
    }

    public final void onHostWaitingConnectable() {
        gLogger.d(TAG, "function = " + "onHostWaitingConnectable()");
        synchronized(this){
            for(Map.Entry<String, HostStateListener> mapEntry : mNameListenerMap.entrySet()){
                mapEntry.getValue().onHostWaitingConnectable();
            }
        }
    }
}
