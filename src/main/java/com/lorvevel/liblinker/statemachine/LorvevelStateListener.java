/*
 * Callbacks that LorvevelStateMachine sends its host, translated from physical link events.
 * onMtuChanged and onWaitingConnectable come only from the GATT path.
 */
package com.lorvevel.liblinker.statemachine;

/** What the link state machine reports to its host. */
public interface LorvevelStateListener {
    void onMtuChanged(int mtu);
    void onDataReceived(byte[] data);
    void onConnected();
    void onInitialized();
    void onDisconnected();
    void onFailed(int errorCode);
    void onWaitingConnectable();
}
