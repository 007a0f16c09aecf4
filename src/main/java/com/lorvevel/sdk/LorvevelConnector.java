/*
 * Manages one device connection over the linker and runs the setup steps that decide when a link
 * counts as connected. connect picks a GATT link for BLE or LEA devices and an SPP link otherwise,
 * and registers mHostStateListener on the host. The host callbacks then create the SDK controls,
 * initialise the link and start a chain of reads: chip settings, an NVDM version for some chips,
 * device type and, for BLE or LEA earbuds, device role. Each step's listener starts the next read,
 * and only the end of the chain reports CONNECTED; a failed step reports INITIALIZATION_FAILED or
 * CONNECTED_WRONG_ROLE and disconnects. Every status goes through notifyConnectionStatus, and the
 * listener queue also serves as the lock for connect, disconnect, destroy and notification.
 */
package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LorvevelConnector {


    /**
     * Status codes passed to onStatusChanged are this base plus an offset, so WAITING_CONNECTABLE
     * is 1001, CONNECTED is 1012 and CONNECTED_WRONG_ROLE is 1033.
     */
    public static final int CONNECTION_STATUS_BASE = 1000;
    public static final int WAITING_CONNECTABLE = CONNECTION_STATUS_BASE+1;
    public static final int CONNECTING = CONNECTION_STATUS_BASE+11;
    public static final int CONNECTED = CONNECTION_STATUS_BASE+12;
    public static final int DISCONNECTING = CONNECTION_STATUS_BASE+21;
    public static final int DISCONNECTED = CONNECTION_STATUS_BASE+22;
    public static final int CONNECTION_ERROR = CONNECTION_STATUS_BASE+31;
    public static final int INITIALIZATION_FAILED = CONNECTION_STATUS_BASE+32;
    public static final int CONNECTED_WRONG_ROLE = CONNECTION_STATUS_BASE+33;
    public interface LorvevelConnectionListener {
        void onStatusChanged(int s);
        void onDataReceived(LorvevelBaseMsg msg);
    }
    /**
     * Also the key under which mHostStateListener is registered on the host and later removed in
     * onHostDisconnected, so both uses depend on this one value.
     */
    String TAG = "LorvevelConnector";
    LorvevelSDK mLorvevelSDK;
    LorvevelDevice mLorvevelDevice;
    /**
     * Holds the listeners added by registerConnectionListener and doubles as the monitor for
     * connect, disconnect, destroy and notification, so status callbacks run while this lock is
     * held.
     */
    ConcurrentLinkedQueue<LorvevelConnectionListener> mConnectionListenerQueue;
    /**
     * Single listener set by the connect overloads that take one; each such call replaces the
     * previous one, and it is notified after the queued listeners.
     */
    LorvevelConnectionListener mLorvevelConnectionListener;
    /**
     * Last status passed to notifyConnectionStatus; onHostError reads it to skip the role query
     * while the host waits to become connectable.
     */
    int mCurrentStatus =  DISCONNECTED;
    LorvevelLinker mLorvevelLinker;
    int mSupportedProtocols;

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * When true, onHostDisconnected asks the host to reopen instead of tearing down the SDK
     * managers; this is separate from the host's own reopen flag, which connect turns off.
     */
    boolean mReopenFlag = false;
    public LorvevelConnector(LorvevelSDK sdk, Context context){

        mLorvevelSDK = sdk;
        mLorvevelLinker = new LorvevelLinker(context);

        // Bitmask of protocol values; isProtocolSupported tests one protocol by ANDing its value
        // against this mask and checking for a nonzero result.
        mSupportedProtocols = ConnectionProtocol.PROTOCOL_BLE.getValue() | ConnectionProtocol.PROTOCOL_SPP.getValue()  | ConnectionProtocol.PROTOCOL_LEA.getValue();
        mConnectionListenerQueue = new ConcurrentLinkedQueue<>();
    }


    public final void setReopenFlag(boolean f){
        this.mReopenFlag = f;
    }


    public final LorvevelLinker getLorvevelLinker(){
        return mLorvevelLinker;
    }

    public final int getSupportedProtocols(){
        return mSupportedProtocols;
    }

    public final boolean isProtocolSupported(ConnectionProtocol protocol){
        return (mSupportedProtocols & protocol.getValue()) != 0;
    }

    public final LorvevelDevice getDevice(){
        return mLorvevelDevice;
    }

    /**
     * Reports CONNECTING before the linker is asked for a link, so listeners see it even when no
     * host is returned. The device is stored here because every later callback reads its address
     * and preferred protocol.
     */
    public final void connect(LorvevelDevice lorvevelDevice){
        gLogger.d(TAG, "function = connect(): "+lorvevelDevice.getTargetAddr());

        AbstractHost host;
        synchronized (mConnectionListenerQueue){
            notifyConnectionStatus(CONNECTING);
            mLorvevelDevice = lorvevelDevice;
            HashMap<String, HostStateListener> listeners = new HashMap<>();
            listeners.put(TAG, mHostStateListener);

            // BLE and LEA both use a GATT link that also carries the device's related address; any
            // other preferred protocol falls through to SPP.
            if(lorvevelDevice.getPreferredProtocol()==ConnectionProtocol.PROTOCOL_BLE || lorvevelDevice.getPreferredProtocol()==ConnectionProtocol.PROTOCOL_LEA){
                gLogger.d(TAG, "state = "+lorvevelDevice.getPreferredProtocol().getName());
                GattLinkParam gattLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
                gattLinkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
                host = mLorvevelLinker.connect(gattLinkParam, listeners);
            }
            else{
                gLogger.d(TAG, "state = PROTOCOL_SPP");
                SppLinkParam sppLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
                host = mLorvevelLinker.connect(sppLinkParam, listeners);
            }
            // The linker may return null. When a host is returned, its own reopen flag is turned
            // off; reopening after a drop is then decided in onHostDisconnected from mReopenFlag.
            if(host!=null) host.setReopenFlag(false);
        }
    }
    /**
     * Same as connect(LorvevelDevice) but with explicit service and characteristic UUIDs; each
     * UUID the chosen protocol needs is checked for null first.
     */
    public final void connect(LorvevelDevice lorvevelDevice, ConnectionUUID connectionUUID){
        gLogger.d(TAG, "function = connect(): "+lorvevelDevice.getTargetAddr());
        AbstractHost host;
        synchronized (mConnectionListenerQueue){

            notifyConnectionStatus(CONNECTING);
            mLorvevelDevice = lorvevelDevice;
            HashMap<String, HostStateListener> listeners = new HashMap<>();
            listeners.put(TAG, mHostStateListener);

            if(lorvevelDevice.getPreferredProtocol()==ConnectionProtocol.PROTOCOL_BLE || lorvevelDevice.getPreferredProtocol()==ConnectionProtocol.PROTOCOL_LEA){
                gLogger.d(TAG, "state = "+lorvevelDevice.getPreferredProtocol().getName());
                // A null UUID makes the method log and return without calling the linker, after
                // CONNECTING has already been reported and the device stored.
                if(connectionUUID.getBleServiceUUID() == null){
                    gLogger.d(TAG, "error = BLE Service UUID is null");
                    return;
                }
                if(connectionUUID.getBleTxUUID() == null){
                    gLogger.d(TAG, "error = BLE Tx UUID is null");
                    return;
                }
                if(connectionUUID.getBleRxUUID() == null){
                    gLogger.d(TAG, "error = BLE Rx UUID is null");
                    return;
                }
                GattLinkParam gattLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr(), connectionUUID.getBleServiceUUID(), connectionUUID.getBleTxUUID(),connectionUUID.getBleRxUUID());
                gattLinkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
                host = mLorvevelLinker.connect(gattLinkParam, listeners);
            }
            else{
                gLogger.d(TAG, "state = PROTOCOL_SPP");
                if(connectionUUID.getSppUUID() == null){
                    gLogger.d(TAG, "error = SPP UUID is null");
                    return;
                }
                SppLinkParam sppLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr(), connectionUUID.getSppUUID());
                host = mLorvevelLinker.connect(sppLinkParam, listeners);
            }

            if (host != null) host.setReopenFlag(false);
        }

    }

    /**
     * Sets the single listener and connects under one hold of the lock; the nested synchronized
     * block in connect re-enters the same monitor, which Java allows on the same thread.
     */
    public final void connect(LorvevelDevice lorvevelDevice, LorvevelConnectionListener listener){
        gLogger.d(TAG, "function = connect(): "+lorvevelDevice.getTargetAddr());
        synchronized (mConnectionListenerQueue){
            this.mLorvevelConnectionListener = listener;

            connect(lorvevelDevice);
        }
    }
    public final void connect(LorvevelDevice lorvevelDevice, ConnectionUUID connectionUUID, LorvevelConnectionListener listener){
        gLogger.d(TAG, "function = connect(): "+lorvevelDevice.getTargetAddr());
        synchronized (mConnectionListenerQueue){
            this.mLorvevelConnectionListener = listener;

            connect(lorvevelDevice, connectionUUID);
        }
    }

    /**
     * Only reports DISCONNECTING; DISCONNECTED comes from onHostDisconnected when the host goes
     * down. With no device stored by an earlier connect, it returns without any notification.
     */
    public final void disconnect(){
        gLogger.d(TAG, "function = disconnect()");



        synchronized (mConnectionListenerQueue) {

            if(mLorvevelDevice ==null){
                gLogger.d(TAG, "state = mLorvevelDevice is null" );
                return;
            }

            notifyConnectionStatus(DISCONNECTING);

            mLorvevelLinker.disconnect(mLorvevelDevice.getTargetAddr());
        }
    }

    /**
     * Drops both the single listener and the queued ones before releasing the linker, so any
     * status reported afterwards reaches no listener. The stored device is left unchanged.
     */
    public final void destroy(){
        gLogger.d(TAG, "function = destroy()");


        mLorvevelConnectionListener = null;
        synchronized (mConnectionListenerQueue){
            mConnectionListenerQueue.clear();
        }

        mLorvevelLinker.releaseAllResource();

    }


    /**
     * A listener already in the queue is ignored, so registering it twice does not produce
     * duplicate callbacks.
     */
    public final void registerConnectionListener(LorvevelConnectionListener listener){
        gLogger.d(TAG, "function = registerConnectionListener()");
        synchronized (mConnectionListenerQueue){
            if(!mConnectionListenerQueue.contains(listener)) mConnectionListenerQueue.add(listener);
        }
    }
    public final void unregisterConnectionListener(LorvevelConnectionListener listener){
        gLogger.d(TAG, "function = unregisterConnectionListener()");
        synchronized (mConnectionListenerQueue){
            if(mConnectionListenerQueue.contains(listener))
                mConnectionListenerQueue.remove(listener);
        }
    }

    /**
     * mCurrentStatus is written before the lock is taken. Queued listeners are called in
     * registration order and then the single connect listener, all on the caller's thread with the
     * queue lock held.
     */
    private void notifyConnectionStatus(int s){
        gLogger.d(TAG, "function = notifyConnectionStatus: "+s);
        mCurrentStatus = s;

        synchronized (mConnectionListenerQueue) {
            for (LorvevelConnectionListener listener : mConnectionListenerQueue) {
                listener.onStatusChanged(s);
            }
            if(mLorvevelConnectionListener!=null) mLorvevelConnectionListener.onStatusChanged(s);
        }
    }

    /**
     * Only BLE or LEA earbuds are checked; the answer goes to mCheckDeviceRoleListener, which acts
     * only when the read fails or the role is not 64.
     */
    protected void checkDeviceRole(){
        gLogger.e(TAG, "function = checkDeviceRole");
        if((mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE)
                && mLorvevelSDK.mDeviceType == DeviceType.EARBUDS){
            gLogger.d(TAG, "state = check device role");
            mLorvevelSDK.getLorvevelCommonControl().getDeviceRole(mCheckDeviceRoleListener);
        }
    }

    /**
     * Host callbacks registered by connect under TAG; they move the connection through controller
     * setup, the initialisation read chain, errors and teardown or reopen.
     */
    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {


                // Controls and the flow queue are created before the linker init, because
                // onHostInitialized then uses getLorvevelCommonControl to start the chip query
                // chain.
                mLorvevelSDK.initControl();
                mLorvevelSDK.initFlowQueue();

                mLorvevelLinker.init(mLorvevelDevice.getTargetAddr());

        }

        @Override
        public void onHostDisconnected() {
            // DISCONNECTED is reported first in both branches. With mReopenFlag set and the host
            // still known to the linker, the host is reopened; otherwise the SDK managers are
            // destroyed and this listener is removed from the host by TAG.
            notifyConnectionStatus(DISCONNECTED);
            if(mReopenFlag && mLorvevelLinker.getHost(mLorvevelDevice.getTargetAddr()) != null)
                mLorvevelLinker.getHost(mLorvevelDevice.getTargetAddr()).reopen();
            else{
                mLorvevelSDK.destroyMgr();
                if(mLorvevelLinker.getHost(mLorvevelDevice.getTargetAddr())!=null)
                    mLorvevelLinker.getHost(mLorvevelDevice.getTargetAddr()).removeHostStateListener(TAG);

            }

        }

        @Override
        public void onHostWaitingConnectable() {
            notifyConnectionStatus(WAITING_CONNECTABLE);
        }

        @Override
        public void onHostInitialized() {

            // Starts the read chain: chip settings, then for some chips the NVDM version, then
            // device type, then for BLE or LEA earbuds the device role. Each listener below issues
            // the next read.
            mLorvevelSDK.getLorvevelCommonControl().getChipSettings(mGetChipNameListener);

        }

        @Override
        public void onHostError(int errorCode) {

            gLogger.e(TAG, "function = onHostError: "+errorCode);

            // Only when an LEA earbud reports error code 3031 is CONNECTION_ERROR withheld. In
            // that case the device role is queried unless the current status is
            // WAITING_CONNECTABLE, and then nothing is reported at all. Every other error reports
            // CONNECTION_ERROR.
            if(mLorvevelDevice.getPreferredProtocol()==ConnectionProtocol.PROTOCOL_LEA
                    && mLorvevelSDK.mDeviceType==DeviceType.EARBUDS
                    && errorCode==3031
            ){
                if(mCurrentStatus!=WAITING_CONNECTABLE){
                    gLogger.d(TAG, "state = check device role" );
                    mLorvevelSDK.getLorvevelCommonControl().getDeviceRole(mCheckDeviceRoleListener);
                }else{
                    gLogger.d(TAG, "variable = mCurrentStatus is WAITING_CONNECTABLE");
                }


            }else
                notifyConnectionStatus(CONNECTION_ERROR);



        }
    };

    LorvevelDeviceListener mGetChipNameListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {
            if(statusCode == LorvevelStatusCode.STATUS_SUCCESS){
                // The upper-cased chip name is also kept as the product category, which
                // mGetDeviceTypeListener later searches for SPEAKER or DONGLE.
                String chipName = ((String)lorvevelBaseMsg.getMsgContent()).toUpperCase();
                mLorvevelSDK.mProductCategory = chipName;

                // Only the AB1565, AB1568 or MT branch leaves this true, which sends those chips
                // through the NVDM version read before the device type read.
                boolean isNeedToCheckVersion = true;
                gLogger.d(TAG,String.format("variable = ChipName = %s", chipName));

                // Order matters here. AB1562E is tested before AB1562, which it also contains, and
                // the AB158 and MT283 prefixes are tested before the broader MT prefix. A name
                // starting with MT283 becomes AB158x, while any other name starting with MT
                // becomes AB1568 and goes on to the version read.
                if(chipName.contains("AB1562E")){
                    mLorvevelSDK.mChipType = ChipType.AB1562E;
                    isNeedToCheckVersion = false;
                }
                else if(chipName.contains("AB1562")){
                    mLorvevelSDK.mChipType = ChipType.AB1562;
                    isNeedToCheckVersion = false;
                }
                else if( chipName.startsWith("AB158")||  chipName.startsWith("MT283")){
                    if(chipName.contains("DUAL_CHIP")){
                        mLorvevelSDK.mChipType = ChipType.AB158x_DUAL;
                    }
                    else
                        mLorvevelSDK.mChipType = ChipType.AB158x;
                    isNeedToCheckVersion = false;
                }
                else if(chipName.contains("AB1565") || chipName.contains("AB1568") || chipName.startsWith("MT")){

                    // A name holding both AB1565 and DUAL_CHIP becomes AB1565_DUAL, and AB1568
                    // with DUAL_CHIP becomes AB1568_DUAL. A single-chip AB1565, an AB1568 and any
                    // plain MT name all default to AB1568.
                    if(chipName.contains("AB1565") && chipName.contains("DUAL_CHIP")){
                        mLorvevelSDK.mChipType = ChipType.AB1565_DUAL;
                    }else if(chipName.contains("AB1568") && chipName.contains("DUAL_CHIP")){
                        mLorvevelSDK.mChipType = ChipType.AB1568_DUAL;
                    }else{
                        mLorvevelSDK.mChipType = ChipType.AB1568;
                    }
                }
                else if(chipName.startsWith("AB157")){
                    if(chipName.contains("DUAL_CHIP")){
                        mLorvevelSDK.mChipType = ChipType.AB157x_DUAL;
                    }
                    else
                        mLorvevelSDK.mChipType = ChipType.AB157x;
                    isNeedToCheckVersion = false;

                }else if(chipName.startsWith("AB159")){
                    mLorvevelSDK.mChipType = ChipType.AB159x;
                    isNeedToCheckVersion = false;
                }else {
                    // Any name matching none of the earlier tests is treated as AB155x and skips
                    // the version read.
                    mLorvevelSDK.mChipType = ChipType.AB155x;
                    isNeedToCheckVersion = false;
                }

                if(isNeedToCheckVersion)
                    mLorvevelSDK.getLorvevelCommonControl().getNvdmVersion(mGetNvdmVersionListener);
                else
                    mLorvevelSDK.getLorvevelCommonControl().getDeviceType(mGetDeviceTypeListener);
            }else{
                // A failed chip read reports INITIALIZATION_FAILED and then calls disconnect,
                // which reports DISCONNECTING.
                notifyConnectionStatus(INITIALIZATION_FAILED);
                disconnect();
            }
        }

        @Override
        public void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {

        }
    };


    /**
     * Last read after CONNECTED: records whether the partner earbud exists. A failed read leaves
     * gIsPartnerExisting unchanged.
     */
    LorvevelDeviceListener mGetTwsStatusListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {
            if(statusCode == LorvevelStatusCode.STATUS_SUCCESS){
                mLorvevelSDK.gIsPartnerExisting = (boolean)lorvevelBaseMsg.getMsgContent();
            }
        }

        @Override
        public void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {

        }
    };
    LorvevelDeviceListener mGetDeviceTypeListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {
            if(statusCode == LorvevelStatusCode.STATUS_SUCCESS){

                // A SPEAKER or DONGLE product category overrides the type the device reports; if
                // both words appear, SPEAKER wins.
                if(mLorvevelSDK.mProductCategory.toUpperCase().contains("SPEAKER")){
                    mLorvevelSDK.mDeviceType = DeviceType.SPEAKER;
                }
                else if(mLorvevelSDK.mProductCategory.toUpperCase().contains("DONGLE")){
                    mLorvevelSDK.mDeviceType = DeviceType.DONGLE;
                }else{
                    mLorvevelSDK.mDeviceType = (DeviceType) lorvevelBaseMsg.getMsgContent();
                }

                gLogger.d(TAG, String.format("variable = ChipType = %s; DeviceType = %s", mLorvevelSDK.getChipType().getName(), mLorvevelSDK.getDeviceType().getName()));

                // BLE or LEA earbuds are not yet connected at this point, because the role read
                // decides. Any other combination marks the chip initialised and reports CONNECTED
                // immediately.
                if((mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE)
                        && mLorvevelSDK.mDeviceType == DeviceType.EARBUDS
                ){
                    mLorvevelSDK.getLorvevelCommonControl().getDeviceRole(mGetDeviceRoleListener);
                }
                else{

                    mLorvevelSDK.gIsChipInitialized = true;

                    notifyConnectionStatus(CONNECTED);

                    if(mLorvevelSDK.getLorvevelDeviceControl()!=null){

                        // Only the listed chip types are asked for their audio feature capability,
                        // with no listener for the reply. Types not listed, such as AB157x_DUAL,
                        // AB159x or AB1568 without V3, skip this request.
                        switch (mLorvevelSDK.mChipType){
                            case AB157x:
                            case AB158x:
                            case AB1568_V3:
                            case AB1565_DUAL_V3:
                            case AB1568_DUAL_V3:
                            case AB158x_DUAL:
                                mLorvevelSDK.getLorvevelDeviceControl().getAudioFeatureCapability(null);
                                break;
                        }

                        mLorvevelSDK.getLorvevelDeviceControl().getTwsConnectStatus(mGetTwsStatusListener);
                    }

                }

            }else{
                notifyConnectionStatus(INITIALIZATION_FAILED);
                disconnect();
            }
        }

        @Override
        public void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {

        }
    };

    /**
     * Final check for BLE or LEA earbuds during connect: an accepted role repeats the CONNECTED
     * steps of mGetDeviceTypeListener, while any other role or a failed read reports
     * CONNECTED_WRONG_ROLE and disconnects.
     */
    LorvevelDeviceListener mGetDeviceRoleListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {
            if(statusCode == LorvevelStatusCode.STATUS_SUCCESS){
                byte role = (byte)lorvevelBaseMsg.getMsgContent();
                gLogger.d(TAG, String.format("variable = Role (%d)", role));
                // 64 is the only role accepted as a valid connection
                if(role==64){
                    mLorvevelSDK.gIsChipInitialized = true;
                    notifyConnectionStatus(CONNECTED);
                    if(mLorvevelSDK.getLorvevelDeviceControl()!=null){

                        switch (mLorvevelSDK.mChipType){
                            case AB157x:
                            case AB158x:
                            case AB1568_V3:
                            case AB1565_DUAL_V3:
                            case AB1568_DUAL_V3:
                            case AB158x_DUAL:
                                mLorvevelSDK.getLorvevelDeviceControl().getAudioFeatureCapability(null);
                                break;
                        }

                        mLorvevelSDK.getLorvevelDeviceControl().getTwsConnectStatus(mGetTwsStatusListener);
                    }
                }
                else{
                    notifyConnectionStatus(CONNECTED_WRONG_ROLE);
                    disconnect();
                }


            }else{
                // A failed read is reported as CONNECTED_WRONG_ROLE, not INITIALIZATION_FAILED.
                notifyConnectionStatus(CONNECTED_WRONG_ROLE);
                disconnect();
            }
        }

        @Override
        public void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {

        }
    };

    /**
     * Used after setup, from checkDeviceRole and onHostError. A successful read of role 64 does
     * nothing, so the current status is kept as it is.
     */
    LorvevelDeviceListener mCheckDeviceRoleListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {
            if(statusCode == LorvevelStatusCode.STATUS_SUCCESS){
                byte role = (byte)lorvevelBaseMsg.getMsgContent();
                gLogger.d(TAG, String.format("variable = Role (%d)", role));
                if(role!=64){
                    notifyConnectionStatus(CONNECTED_WRONG_ROLE);
                    disconnect();
                }
            }else{
                notifyConnectionStatus(CONNECTED_WRONG_ROLE);
                disconnect();
            }
        }

        @Override
        public void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {

        }
    };

    /**
     * Reached only for chips classed as AB1568, AB1565_DUAL or AB1568_DUAL. A version above 1
     * moves them to the V3 type; for example, AB1568_DUAL with version 2 becomes AB1568_DUAL_V3.
     */
    LorvevelDeviceListener mGetNvdmVersionListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {


            if(statusCode == LorvevelStatusCode.STATUS_SUCCESS){
                // The value is read as a signed byte, so 0, 1 and any negative value keep the
                // current type; the device type read follows either way.
                byte error = (byte)lorvevelBaseMsg.getMsgContent();
                gLogger.d(TAG, String.format("variable = NvdmVersion: %s", error));

                if(error>1){
                    if(mLorvevelSDK.mChipType == ChipType.AB1568){
                        mLorvevelSDK.mChipType = ChipType.AB1568_V3;
                    }
                    else if(mLorvevelSDK.mChipType == ChipType.AB1565_DUAL){
                        mLorvevelSDK.mChipType = ChipType.AB1565_DUAL_V3;
                    }
                    else if(mLorvevelSDK.mChipType == ChipType.AB1568_DUAL){
                        mLorvevelSDK.mChipType = ChipType.AB1568_DUAL_V3;
                    }
                }
                mLorvevelSDK.getLorvevelCommonControl().getDeviceType(mGetDeviceTypeListener);
            }else{
                notifyConnectionStatus(INITIALIZATION_FAILED);
                disconnect();
            }
        }

        @Override
        public void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {

        }
    };
}
