/*
 * Connects one Bluetooth link through a state machine and moves bytes between it and named
 * listeners. In send, the transport splits outgoing data into packets no longer than
 * mMaxPacketLength, and each packet goes to the state machine in queue order. Incoming chunks from
 * the state machine are queued and drained on a background RxParsingThread, which turns them into
 * packets for HostDataListenerMgr. State-machine events go to HostStateListenerMgr, start and stop
 * the receive thread, and shrink the packet limit when the MTU drops. A broadcast receiver,
 * registered in the constructor, closes the bus when this device's audio profile or the adapter
 * goes down, and releaseResource undoes this setup.
 */
package com.lorvevel.liblinker.host;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.gatt.GattController;
import com.lorvevel.liblinker.physical.spp.SppController;
import com.lorvevel.liblinker.statemachine.LorvevelStateListener;
import com.lorvevel.liblinker.statemachine.LorvevelStateMachine;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

/**
 * Host that drives one link through an LorvevelStateMachine, splits outgoing data into packets of at
 * most mMaxPacketLength through the H4 transport, and reassembles incoming data on
 * RxParsingThread.
 */
public class GeneralHost extends AbstractHost{
    String TAG = "GeneralHost";
    RxParsingThread mRxParsingThread;
    LorvevelStateMachine mStateMachine;
    /**
     * True only between reopen and the next init or closeBus; while true, an LE Audio disconnect
     * for this device does not close the bus.
     */
    boolean mIsWaitingConnectable;

    private LorvevelStateListener mLorvevelStateListener = new LorvevelStateListener() {
        @Override
        public void onMtuChanged(int mtu) {
            // Subtracts the 3-byte ATT header, and the limit only ever shrinks: with
            // mMaxPacketLength 512, an MTU of 247 sets it to 244, and a later MTU of 517 (giving
            // 514) leaves it at 244.
            int packetLength = mtu - 3; // 3 for ATT overhead
            if(packetLength < mMaxPacketLength){
                mMaxPacketLength = packetLength;
            }
        }

        @Override
        public void onDataReceived(byte[] data) {
            addRxIncome(data);
        }

        @Override
        public void onConnected() {
            mHostStateListenerMgr.onHostConnected();
        }

        @Override
        public void onInitialized() {
            // The receive thread is started, with its queues emptied, before listeners learn of
            // initialization, so data their reaction triggers is parsed.
            startRxThread();
            mHostStateListenerMgr.onHostInitialized();
        }

        @Override
        public void onDisconnected() {
            // Pending scheduled sends are dropped before listeners hear of the disconnect, and the
            // receive thread is stopped last.
            mTxScheduler.clear();
            mHostStateListenerMgr.onHostDisconnected();
            stopRxThread();
        }

        @Override
        public void onFailed(int errorCode) {
            mHostStateListenerMgr.onHostError(errorCode);
        }

        @Override
        public void onWaitingConnectable() {
            mHostStateListenerMgr.onHostWaitingConnectable();
        }
    };

    public GeneralHost(Context context, LinkParam linkParam){
        super(context);
        mLinkParam                  = linkParam;
        // The packet limit starts at the configured MTU and afterwards can only be lowered by
        // onMtuChanged.
        mMaxPacketLength            = mLinkParam.getMtu();
        gLogger 		                = LorvevelLoggerMgr.getInstance().getLogger(mLinkParam.getLinkAddress());
        mHostStateListenerMgr		    .setLogger(gLogger);
        mHostDataListenerMgr	        .setLogger(gLogger);
        mTxScheduler.setLogger(gLogger);

        gLogger.d(TAG, "variable = bdAddr: " + mLinkParam.getLinkAddress() + "; linkType: " + linkParam.getLinkType());
        // The first log line uses the plain tag; later ones carry the link address so logs from
        // several hosts can be told apart.
        TAG         				    = TAG + "_" + mLinkParam.getLinkAddress();
        gLogger.d(TAG, "rename TAG");
        // Only SPP and GATT_LE get a controller here; this constructor assigns none for any other
        // link type.
        switch(linkParam.getLinkType()){
            case SPP:
                mPhysical = new SppController(mCtx);
                break;
            case GATT_LE:
                mPhysical = new GattController(mCtx);
                break;
            default:

        }

        changeTransport(AbstractTransport.Type.H4);
        mTransport.setLogger(gLogger);

        mStateMachine	= new LorvevelStateMachine(mLinkParam.getLinkAddress(), mPhysical, mLorvevelStateListener);
        mStateMachine.setLogger(gLogger);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered for the host's lifetime and unregistered in releaseResource; its onReceive
        // may call closeBus for this link.
        mCtx.registerReceiver(mPhoneStateListener, filter);
    }

    @Override
    public final boolean openBus() {
        gLogger.d(TAG, "function = openBus()");
        // Returns false only when the state machine throws while starting the connection; true
        // does not mean the link is already up.
        return connect();
    }

    @Override
    public final boolean init() {
        gLogger.d(TAG, "function = init()");
        // Clears the reconnect flag so LE Audio disconnects close the bus again.
        mIsWaitingConnectable = false;
        return mStateMachine.init();
    }

    @Override
    public final boolean closeBus() {
        gLogger.d(TAG, "function = closeBus()");
        mIsWaitingConnectable = false;
        return mStateMachine.disconnect();
    }

    @Override
    public final boolean reopen() {
        gLogger.d(TAG, "function = reopen()");
        // Set before reconnecting so that an LE Audio disconnect broadcast arriving during the
        // reconnect does not close the bus.
        mIsWaitingConnectable = true;
        return mStateMachine.reconnect();
    }

    @Override
    public final boolean isOpened() {
        // Open means the state machine reports connected; any other state is logged by name and
        // gives false.
        if(mStateMachine != null && mPhysical != null){
            if(mStateMachine.isConnected()){
                return true;
            }
            else{
                String currentState = mStateMachine.getCurrentState().getName();
                gLogger.d(TAG, "variable = currentState getLinkType: " + mStateMachine.getLinkParam().getLinkType());
                gLogger.d(TAG, "variable = currentState is " + currentState);
                return false;
            }
        }
        else{
            gLogger.d(TAG, "state = mStateMachine or mPhysical is null");
            return false;
        }
    }

    @Override
    public final boolean send(byte[] packet) {
        if(!isOpened()){
            gLogger.e(TAG, "error = bus is not opened");
            return false;
        }
        // The transport splits the payload into a queue of pieces, each fitting mMaxPacketLength;
        // with a limit of 244, a 600-byte payload yields several packets, which are sent below
        // from front to back.
        if(!mTransport.parseTxDataToPacket(packet, mMaxPacketLength)){
            gLogger.e(TAG, "error = failed in parseTxDataToPacket");
            return false;
        }
        while(mTransport.getTxPacketQueueSize() > 0){
            // message is a parsed packet.
            byte[] message	= mTransport.getTxPacketFront();
            mStateMachine.send(message);
            mTransport.popTxPacketFront();
        }
        return true;
    }

    @Override
    public final void sendToScheduler(TxScheduler.ITxScheduledData txScheduledData){
        mTxScheduler.scheduleData(txScheduledData);
    }

    @Override
    public final void unlockScheduler(String eventName){
        mTxScheduler.notifyScheduleComplete(eventName);
    }

    @Override
    public final void releaseResource(){
        // Stops the receive thread first so no more packets reach listeners, then clears scheduled
        // sends, tears down the state machine and unregisters the broadcast receiver; an exception
        // at any step skips the steps after it.
        try{
            stopRxThread();
            mTxScheduler.clear();
            mStateMachine.destroy();
            mCtx.unregisterReceiver(mPhoneStateListener);
        }catch(Exception e){

        }
    }


    public final void setLinkParam(LinkParam linkParam){
        gLogger.d(TAG, "function = setLinkParam()");
        mLinkParam = linkParam;
        // Kept in step so the broadcast receiver's address check and the state machine refer to
        // the same link.
        mStateMachine.setLinkParam(linkParam);
    }

    final boolean connect(){
        gLogger.d(TAG, "function = connect()");
        try{
            mStateMachine.connect(mLinkParam);
        }catch(Exception e){
            gLogger.e(e);
            // Reports error code 2002 to the state listeners before returning false.
            mHostStateListenerMgr.onHostError(2002);
            return false;
        }
        return true;
    }
    final void stopRxThread(){
        try{
            // A local copy is locked because another caller may set the field to null between the
            // check and the synchronized block; the field is checked again inside.
            RxParsingThread rxParsingThread = mRxParsingThread;
            if(rxParsingThread != null){
                synchronized(rxParsingThread){
                    if(mRxParsingThread != null){
                        gLogger.d(TAG, "state = stopRxThread");
                        mRxParsingThread.interrupt();
                        // interrupt only clears isRunning, and join then waits at most 1000 ms for
                        // run to leave its loop; the field is nulled whether or not the thread has
                        // ended.
                        mRxParsingThread.join(1000);
                    }
                }
            }
        }catch(Exception e){
            gLogger.e(e);
        }
        mRxParsingThread = null;
    }
    final void startRxThread(){
        // Stopping first keeps a single parser running. Clearing the income queues and the
        // transport's rx buffer and packet queue drops partial bytes from an earlier session, so
        // they cannot merge with new data.
        stopRxThread();
        clearTxIncome();
        clearRxIncome();
        mTransport.clearRxBuffer();
        mTransport.clearRxPacketQueue();
        gLogger.d(TAG, "state = startRxThread()");
        mRxParsingThread = new RxParsingThread();
        mRxParsingThread.start();
    }

    class RxParsingThread extends Thread{
        private boolean isRunning = true;
        public RxParsingThread() {
        }

        @Override
        public final void run() {
            gLogger.d(TAG, "state = RxParsingThread is running");
            // Polls every 1 ms while the income queue is empty, then drains it in the inner loop.
            while(isRunning){
                if(getRxIncomeQueueSize() == 0){
                    try{
                        sleep(1);
                    }catch(Exception e){
                        gLogger.e(e);
                    }
                    continue;
                }
                while(isRunning){
                    try{
                        if(getRxIncomeQueueSize() == 0){
                            break;
                        }
                        byte[] data = getRxIncomeFront();

                        // The chunk is popped before parsing, so a chunk the transport rejects is
                        // not parsed again; the rejection only sends the thread back to the outer
                        // poll loop.
                        popRxIncomeFront();

                        if(!mTransport.parseRxDataToPacket(data)){
                            break;
                        }

                        // One chunk may complete zero, one or several packets, and each is
                        // delivered before it is popped.
                        while(mTransport.getRxPacketQueueSize() > 0){
                            byte[] packet = mTransport.getRxPacketFront();
                            // An exception from parsing or from a listener is caught below and
                            // draining continues with the next chunk.
                            mHostDataListenerMgr.onHostPacketReceived(packet);
                            mTransport.popRxPacketFront();
                        }
                    }catch (Exception e){

                    }
                }
            }
            gLogger.d(TAG, "state = RxParsingThread is stopped");
        }

        /**
         *  {@inheritDoc}
         */
        @Override
        public final void interrupt() {
            gLogger.d(TAG, "state = RxParsingThread: interrupt");
            // Overrides Thread.interrupt to only clear the run flag, so the loop exits at its next
            // check, within about 1 ms when idle.
            this.isRunning = false;
        }
    }

    public BroadcastReceiver mPhoneStateListener = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            // An A2DP disconnect for this host's address closes the bus regardless of
            // mIsWaitingConnectable; other devices and states are ignored.
            if(action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)){
                int a2dpState	= intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                gLogger.d(TAG, "variable = " + "mA2dpListener: ACTION_CONNECTION_STATE_CHANGED");
                gLogger.d(TAG, "variable = " + "state: " + a2dpState);
                BluetoothDevice bda = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Without a device extra or link parameters there is no address to compare, so the
                // broadcast is ignored.
                if(bda == null || mLinkParam == null){
                    return;
                }
                gLogger.d(TAG, "variable = " + "BDA: " + bda.getAddress());
                // Addresses are compared case-insensitively.
                if(!bda.getAddress().equalsIgnoreCase(mLinkParam.getLinkAddress())){
                    return;
                }
                if(a2dpState == BluetoothProfile.STATE_DISCONNECTED){
                    gLogger.d(TAG, "state = BluetoothA2dp STATE_DISCONNECTED");
                    closeBus();
                }
            }
            else if(action.equals(BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED)){
                int leAudioState	= intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                gLogger.d(TAG, "variable = " + "mLeaListener: ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED");
                gLogger.d(TAG, "variable = " + "state: " + leAudioState);
                BluetoothDevice bda = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(bda == null || mLinkParam == null){
                    return;
                }
                gLogger.d(TAG, "variable = " + "BDA: " + bda.getAddress());
                if(!bda.getAddress().equalsIgnoreCase(mLinkParam.getLinkAddress())){
                    return;
                }
                // An LE Audio disconnect is ignored while reopen waits for the device to become
                // connectable.
                if(leAudioState == BluetoothProfile.STATE_DISCONNECTED && !mIsWaitingConnectable){
                    gLogger.d(TAG, "state = BluetoothLeAudio STATE_DISCONNECTED");
                    closeBus();
                }
            }
            else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                // Only OFF and TURNING_OFF close the bus; turning on is only logged.
                switch (state) {
                    case BluetoothAdapter.STATE_ON: {
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_ON");
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_TURNING_ON");
                        break;
                    }
                    case BluetoothAdapter.STATE_OFF: {
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_OFF");
                        closeBus();
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_TURNING_OFF");
                        closeBus();
                        break;
                    }
                }
            }
        }
    };

}
