/*
 * Runs a queue of device command stages one at a time over a shared host link and reports their
 * outcomes to registered listeners. Public request methods queue one or more stage objects,
 * picking local or relay variants, then call startPollStageQueue, which starts the head stage when
 * none is active. Each incoming host packet first goes through the notification filters and the
 * TWS link report check, and only then reaches the current stage if that stage is waiting for it.
 * A matching response or a response timeout leads to a retry, to a stop that clears the queue, or
 * to the next stage, and the host scheduler is released once no stage is left. A flow lock guards
 * the stage hand-off between callers, host callbacks and the timeout task, and a separate timer
 * lock guards the response timer fields.
 */
package com.lorvevel.libmmi158x;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.interfaceMgr.LorvevelMgrInterface;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi158x.stage.ILorvevelMmiStage;
import com.lorvevel.libmmi158x.stage.MmiStage;
import com.lorvevel.libmmi158x.stage.MmiStageGetA2dpCodecInfo;
import com.lorvevel.libmmi158x.stage.MmiStageGetAudioFeatureCapability;
import com.lorvevel.libmmi158x.stage.MmiStageGetFwInfo;
import com.lorvevel.libmmi158x.stage.MmiStageGetFwInfoRelay;
import com.lorvevel.libmmi158x.stage.MmiStageGetKeyMap;
import com.lorvevel.libmmi158x.stage.MmiStageGetKeyMapRelay;
import com.lorvevel.libmmi158x.stage.MmiStageGetLeAudioBisState;
import com.lorvevel.libmmi158x.stage.MmiStageGetLeAudioBisStateRelay;
import com.lorvevel.libmmi158x.stage.MmiStageGetNV_3MEnabled;
import com.lorvevel.libmmi158x.stage.MmiStageGetNV_A2dpSinkLatency;
import com.lorvevel.libmmi158x.stage.MmiStageGetNV_AACEnabled;
import com.lorvevel.libmmi158x.stage.MmiStageGetNV_AACSettings;
import com.lorvevel.libmmi158x.stage.MmiStageGetNV_SBCSettings;
import com.lorvevel.libmmi158x.stage.MmiStageGetNvkeyInfo;
import com.lorvevel.libmmi158x.stage.MmiStageGetNvkeyInfoRelay;
import com.lorvevel.libmmi158x.stage.MmiStagePlayLeAudioBisSubGroup;
import com.lorvevel.libmmi158x.stage.MmiStagePlayLeAudioBisSubGroupRelay;
import com.lorvevel.libmmi158x.stage.MmiStageReloadNv;
import com.lorvevel.libmmi158x.stage.MmiStageReloadNvRelay;
import com.lorvevel.libmmi158x.stage.MmiStageResetLeAudioBis;
import com.lorvevel.libmmi158x.stage.MmiStageResetLeAudioBisRelay;
import com.lorvevel.libmmi158x.stage.MmiStageResumeDsp;
import com.lorvevel.libmmi158x.stage.MmiStageResumeDspRelay;
import com.lorvevel.libmmi158x.stage.MmiStageScanBroadcastSourceBis;
import com.lorvevel.libmmi158x.stage.MmiStageScanBroadcastSourceBisRelay;
import com.lorvevel.libmmi158x.stage.MmiStageSelectLeAudioBroadcastSource;
import com.lorvevel.libmmi158x.stage.MmiStageSelectLeAudioBroadcastSourceRelay;
import com.lorvevel.libmmi158x.stage.MmiStageSetKeyMap;
import com.lorvevel.libmmi158x.stage.MmiStageSetKeyMapRelay;
import com.lorvevel.libmmi158x.stage.MmiStageSetLeAudioBroadcastCode;
import com.lorvevel.libmmi158x.stage.MmiStageSetLeAudioBroadcastCodeRelay;
import com.lorvevel.libmmi158x.stage.MmiStageSetNvkeyInfo;
import com.lorvevel.libmmi158x.stage.MmiStageSetNvkeyInfoRelay;
import com.lorvevel.libmmi158x.stage.MmiStageSetPeerKeyMap;
import com.lorvevel.libmmi158x.stage.MmiStageSetPeerKeyMapRelay;
import com.lorvevel.libmmi158x.stage.MmiStageStopLeAudioBis;
import com.lorvevel.libmmi158x.stage.MmiStageStopLeAudioBisRelay;
import com.lorvevel.libmmi158x.stage.MmiStageSuspendDsp;
import com.lorvevel.libmmi158x.stage.MmiStageSuspendDspRelay;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/*
 * LorvevelMmiMgr158x maintains the stage pipeline:
 * a queue of stages handled in order, with results passed to listeners.
 */
public class LorvevelMmiMgr158x implements LorvevelMgrInterface {
    private static final String TAG = "AirohaMmiMgr158x";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Pending stages in request order. startPollStageQueue polls the head into mCurrentStage, and
     * so does the response path after a stage finishes. Because this is a concurrent queue,
     * request methods can offer stages into it without holding the flow lock.
     */
    protected Queue<ILorvevelMmiStage> mStagesQueue=new ConcurrentLinkedQueue<ILorvevelMmiStage>();//Stage pipeline

    /**
     * Default response timeout in milliseconds. The timeout task and the stop-on-failure path both
     * reset mRspTimeout to this value, so a longer timeout set through setRespTimeout lasts only
     * until one of them runs.
     */
    public static int TIMEOUT_RACE_CMD_NOT_RSP=2000;//Response timeout
    private int mRspTimeout= TIMEOUT_RACE_CMD_NOT_RSP;
    /**
     * Timer and task of the pending response timeout. Both are null when no timer runs, and both
     * are guarded by mUnfairTimerLocker in startRspTimer and stopRspTimer.
     */
    private Timer mTimerForRspTimeout;
    private TimerTask mTimeoutTaskForRspTimeout;

    /**
     * Manager-wide stop flag. When it is true, any stage that finally fails or times out clears
     * the queue and reports onStopped, just as when the stage itself asks to stop on failure.
     */
    private boolean mIsMgrStopWhenFail=false;//stop when fail

    //Listeners and Interfaces
    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;

    //Local var
    private  boolean mIsAgentRight=false;
    /**
     * Stage that owns the link now. A null value means idle, which lets startPollStageQueue start
     * the next queued stage.
     */
    private ILorvevelMmiStage mCurrentStage;

    /**
     * Link entry whose Type is 5, taken from the last TWS link status report, or null when that
     * report listed none.
     */
    private Dst mAwsPeerDst;

    /**
     * Wait limits in milliseconds for the flow lock and the timer lock, used after an immediate
     * tryLock fails. A caller that still cannot get the lock skips its work instead of blocking.
     */
    private final int TIMEOUT_FLOW_LOCKER = 5000;
    private final int TIMEOUT_TIMER_LOCKER = 3000;
    /**
     * The flow lock serialises the stage hand-off between request methods, host packet callbacks,
     * host initialisation and the timeout task, while the timer lock covers only the timer fields.
     * Both locks are reentrant, so startRspTimer can call stopRspTimer while it holds the timer
     * lock.
     */
    ReentrantLock mUnfairFlowLocker=new ReentrantLock();
    ReentrantLock mUnfairTimerLocker=new ReentrantLock();
    
    /**
     * Registers the given app listener and this manager's host state and data listeners, all under
     * one fixed key. destroy later uses that key to remove them from the host.
     */
    public  LorvevelMmiMgr158x(String deviceAddr, AbstractHost host, LorvevelMmiListener158x listener, LinkParam linkParam){

        mBdAddr=deviceAddr;
        gLorvevelMmiListenerMgr =new LorvevelMmiListenerMgr();
        gLorvevelMmiListenerMgr.addListener("AirohaMmiMgr158x", listener);

        mAbstractHost=host;
        mAbstractHost.addHostStateListener("AirohaMmiMgr158x", mHostStateListener);
        mAbstractHost.addHostDataListener("AirohaMmiMgr158x", mHostDataListener);
        
        this.mLinkParam=linkParam;
    }

    /**
     * Constructor of LorvevelMmiMgr158x
     *  @param  deviceAddr  The address of BT device.
     *  @param  host			The share host object of upper layer.
     * */
    public  LorvevelMmiMgr158x(String deviceAddr, AbstractHost host, LinkParam linkParam){

        // Unlike the other constructor, this one registers no app listener, so results reach
        // nobody until addListener is called.
        gLorvevelMmiListenerMgr =new LorvevelMmiListenerMgr();
        mBdAddr=deviceAddr;

        mAbstractHost=host;
        mAbstractHost.addHostStateListener("AirohaMmiMgr158x", mHostStateListener);
        mAbstractHost.addHostDataListener("AirohaMmiMgr158x", mHostDataListener);

        this.mLinkParam=linkParam;
    }

    /**
     * Handles the share mode state notification, which needs packet type 0x5A, race id 0x901 and a
     * value of 12 in the 16-bit field built from bytes 7 and 6. Every packet that passes these
     * checks returns true and is consumed, even when byte 8 is non-zero and no state is reported.
     */
    private boolean isDeviceShareModeNotify(int raceId, byte[] packet, int packetType) {
        if(packetType != 0x5A)
            return false;

        int RACE_NOTIFY_GET_DEVICE_SHARE_MODE_STATE = 0x901;
        if (raceId != RACE_NOTIFY_GET_DEVICE_SHARE_MODE_STATE)
            return false;

        if(packet.length < 9)
            return false;

        if(Converter.bytesToShort(packet[7], packet[6]) != 12)
            return false;
        gLogger.d(TAG,"isDeviceShareModeNotify");

        if( packet[8] == 0) {
            byte status = packet[9];
            gLorvevelMmiListenerMgr.notifyShareModeState(status);
        }

        return true;
    }

    /**
     * Recognises two kinds of unsolicited device notification and forwards them to app listeners.
     * It returns true when one matched, so the caller drops the packet before stage matching, and
     * false otherwise.
     */
    private boolean checkNotifyFromDevice(int raceId, byte[] packet, int packetType)
    {
        // common device status update notification
        if( (packet.length >= 9) &&
            (packet[1] == 0x5C) &&
            (raceId == 0x2C82) )
        {
            gLogger.d(TAG, "Get app common notify for status update from device.");
            gLogger.d(TAG, "notify packet = " + Converter.byte2HexStr(packet));

            // Module id with byte 7 as the high byte and byte 6 as the low byte. For example, byte
            // 6 = 0x02 and byte 7 = 0x01 give 258, which is reported as 458 after the offset of
            // 200 below.
            int report_module_id = (packet[7] << 8) + packet[6];

            gLogger.d(TAG, "notifyUpdateDeviceStatus: module id = " + report_module_id + ", status code = " + packet[8]);

            gLorvevelMmiListenerMgr.notifyUpdateDeviceStatus((report_module_id + 200), packet[8]);
            return true;
        }

        // LE audio data update notification
        if( (packet[1] == 0x5D) &&
            ( (raceId == 0x2200) ||
              (raceId == 0x2201) ||
              (raceId == 0x2202) ||
              (raceId == 0x2203) ||
              (raceId == 0x2209) ) )
        {
            // Type 0x5D with one of the five listed race ids counts as LE audio data, and the
            // whole packet goes to listeners together with its race id for parsing.
            gLogger.d(TAG, "Get app le audio notify for data update from device.");
            gLogger.d(TAG, "notify packet = " + Converter.byte2HexStr(packet));

            gLogger.d(TAG, "notifyUpdateDeviceStatus: raceId = " + Converter.byte2HexStr( packet[5] ) + Converter.byte2HexStr( packet[4] ) );

            gLorvevelMmiListenerMgr.notifyUpdateDeviceData(raceId, packet);
            return true;
        }

        return false;
    }

    /**
     * Link parameters given at construction and handed out unchanged through getLinkParam.
     */
    private LinkParam mLinkParam;
    public final LinkParam getLinkParam() {
        return mLinkParam;
    }
    /**
     * Tears down in this order: cancel the response timer so no timeout fires afterwards, release
     * the host scheduler, unregister the host listeners by their fixed key, then drop all app
     * listeners. An exception is logged, and the steps after it are skipped.
     */
    @Override
    public final void destroy()
    {
        gLogger.d(TAG, "destroy()");
        try {
            stopRspTimer();

            if(mAbstractHost != null) {
                mAbstractHost.unlockScheduler("AirohaMMI158x");
                mAbstractHost.removeHostStateListener("AirohaMmiMgr158x");
                mAbstractHost.removeHostDataListener("AirohaMmiMgr158x");
            }

            gLorvevelMmiListenerMgr.clearListener();
        }
        catch (Exception e)
        {
            gLogger.e(e);
        }

    }

    //Wrap listener manager into Mgr interface
    public final void addListener(String uniqueKey, LorvevelMmiListener158x listener)
    {
        gLorvevelMmiListenerMgr.addListener(uniqueKey, listener);
    }
    public final void removeListener(String uniqueKey){gLorvevelMmiListenerMgr.removeListener(uniqueKey);}

    /**
     * The flag is read only when a stage fails or times out, so it also applies to stages that are
     * already queued.
     */
    public final void setMgrStopWhenFail(boolean state) {
        mIsMgrStopWhenFail=state;
    }
    /**
     * The value is also copied into the static MmiStage.gIsAgentRight, which every stage object in
     * the process shares, so the last call from any manager wins.
     */
    public final void setAgentIsRight(boolean state){
        mIsAgentRight=state;

        MmiStage.gIsAgentRight= state;
    }

    public final void setAwsPeerDst(Dst dst){
        mAwsPeerDst =dst;
    }
    public final Dst getAwsPeerDst(){ return mAwsPeerDst; }

    //Stages
    public final synchronized void renewStageQueue() {
        // Clears only the pending stages and leaves mCurrentStage as it is, so callers that stop
        // the flow also set it to null themselves.
        if(mStagesQueue !=null)
            mStagesQueue.clear();
    }

    //HostMgr related interfaces
    AbstractHost mAbstractHost;
    public final AbstractHost getHost(){ return  mAbstractHost; }
    String mBdAddr;

    /**
     * Starts the head of the queue only when no stage is active; otherwise the new stages wait
     * until the response or timeout path polls them. It tries the flow lock at once, then waits up
     * to TIMEOUT_FLOW_LOCKER milliseconds, and starts nothing if it still has no lock.
     */
    public final synchronized void startPollStageQueue(){
    	gLogger.d(TAG, "startPollStageQueue");
        //Concurrency control
        try {
            if(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if(mCurrentStage==null) {
                    mCurrentStage=mStagesQueue.poll();
                    mCurrentStage.start();
                } else {
                	gLogger.d(TAG, "mCurrentStage is " + mCurrentStage.getSimpleName());
                }
            }
        }
        catch ( Exception e) {
            gLogger.e(e);
        }finally{
            mUnfairFlowLocker.unlock();
        }
    }

    /**
     * Entry point for every packet the host receives. Byte 1 is read as the packet type, and bytes
     * 5 and 4 as the race id. Returns true when a check or stage handled the packet, when a retry
     * is pending, when the lock could not be taken or when an exception occurred, and false when
     * nothing took the packet.
     */
    private HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            //Dispatch to stage of current loop, after filtering notifications
            gLogger.d(TAG, "onHostPacketReceived");
            try {
                if(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    //region Parse packet: Common
                    int respRaceId = Converter.bytesToU16(packet[5], packet[4]);
                    byte respRacePacketType = packet[1];
                    //endregion

                    if( isDeviceShareModeNotify(respRaceId, packet, respRacePacketType) )
                        return true;
                    
                    if( checkNotifyFromDevice(respRaceId, packet, respRacePacketType) )
                    	return true;
                    
                    // The TWS report check only updates the stored peer, and its result is not
                    // tested, so the same packet still goes on to the current stage, which may be
                    // waiting for it as a response.
                    checkTwsLinkStatusChangeReport(respRaceId, packet, respRacePacketType);

                    //region Parse packet: Per case
                    if(null != mCurrentStage) {
                        // A packet that finds an idle stage, a stage that is not waiting, or a
                        // stage that does not expect it falls through, and the method returns
                        // false.
                        if( mCurrentStage.isWaitingResp() ) {
                        	gLogger.d(TAG, "packet: " + Converter.byte2HexStr(packet) );
                            // Once the stage accepts the packet, the response timer is cancelled
                            // before handleResp runs and before the stage decides between success
                            // and retry.
                            if( mCurrentStage.isExpectedResp(respRaceId, respRacePacketType, packet) ) {
                                //Stop the response timer
                                stopRspTimer();
	                            mCurrentStage.handleResp(respRaceId, packet, respRacePacketType);
	                            // Success is reported by stage name, and the flow then moves on to
	                            // the next stage below.
	                            if( mCurrentStage.isRespStatusSuccess() ) {
	                                gLorvevelMmiListenerMgr.notifyAppListenersSuccess( mCurrentStage.getSimpleName() );
	                            }
	                            else{
	                                // A retry keeps mCurrentStage in place, leaves the queue
	                                // untouched and waits for another response.
	                                if(mCurrentStage.doRetry()) {
	                                    return true;//Wait again
	                                }
	                                // A failure with either stop flag ends the whole flow: the
	                                // timeout goes back to the default, pending stages are
	                                // dropped, no stage stays current, the scheduler is released
	                                // and onStopped gets the failed stage's name. The name is
	                                // saved first because mCurrentStage is set to null before
	                                // listeners are told.
	                                if(mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail() ){
	                                    gLogger.d(TAG, "stop when fail");
	                                    setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);//reset timeout
	                                    String stageName= mCurrentStage.getSimpleName();
	                                    renewStageQueue();
	                                    mCurrentStage.isCustomizedStage();
	                                    mCurrentStage =null;
	                                    mAbstractHost.unlockScheduler("AirohaMMI158x");

                                        gLogger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                                        gLorvevelMmiListenerMgr.onStopped(stageName);
	                                    return true;
	                                }
	                            }
                                /* ---------------------------------- */
                                //Stage finished
                                mCurrentStage = mStagesQueue.poll();
                                // A failure without a stop flag also arrives here, so later stages
                                // still run after a failed one. An empty queue leaves no current
                                // stage and releases the host scheduler.
                                if (mCurrentStage != null) {
                                	gLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                                    mCurrentStage.start();
                                } else {//Stages queue finished, release the scheduler
		                            	gLogger.d(TAG, "mCurrentStage == null");
		                                mAbstractHost.unlockScheduler("AirohaMMI158x");
                                }
                                return true;
                                /* ---------------------------------- */
                            }//Expected raceId and Type
                            else {
                            	gLogger.d(TAG, "not the expected race ID or Type");
                            }
                        }
                        else{
                        	gLogger.d(TAG, "mIsWaitingResp == false");
                        }
                    }
                    //endregion
                } else {
                    // When the flow lock cannot be taken within the wait, the packet is reported
                    // as handled and is never matched against a stage.
                    return true;
                }
            }
            catch (Exception e){
                gLogger.e(e);
                return true;
            }finally {
                mUnfairFlowLocker.unlock();
            }
            return false;
        }

		// Timeouts of scheduled sends from the host get no action here; response timeouts come
		// from RspTimeoutTask instead.
		@Override
		public void onHostScheduleTimeout(
				TxScheduler.ITxScheduledData scheduledData) {
		}
    };

    /**
     * Reacts to host life-cycle events. On disconnect it stops the response timer and reopens the
     * host when the reopen flag is set. On initialisation it switches the transport to H4 and
     * drops all stage state. The other events get no action.
     */
    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
            stopRspTimer();
            if(mAbstractHost.getReopenFlag()) {
                mAbstractHost.reopen();
            }
        }

        @Override
        public void onHostInitialized() {
            // Any stage queued or running before initialisation is thrown away without a listener
            // call, so those requests have to be made again.
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
            try {
                if(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    //drop any pending stages
                    mStagesQueue.clear();
                    mCurrentStage = null;
                }
            }
            catch (Exception e){
                gLogger.e(e);
            }finally {
                mUnfairFlowLocker.unlock();
            }
        }

        @Override
        public void onHostConnected() {
        }

        @Override
        public void onHostError(int errorCode) {
        }

        @Override
        public void onHostWaitingConnectable() {
        }
    };

    /**
     * Parses a TWS link status change report, accepted with type 0x5B or 0x5D and race id 0x0D00,
     * and replaces the stored AWS peer on every such report.
     */
    private boolean checkTwsLinkStatusChangeReport(int raceId, byte[] packet, int packetType)
    {
        // TWS link status change report, as response or notification
        if( ((packetType != 0x5B)
                && (packetType != 0x5D) )
                || (raceId != 0x0D00) )
            return false;

        List<Dst> partners=new ArrayList<>();
        // From byte 6 onward, each pair of bytes is one link, type first and then id. The bound
        // length-1 keeps i+1 inside the array, so a trailing odd byte is skipped. For a 10-byte
        // packet, i takes 6 and 8, which gives two links: bytes 6,7 and bytes 8,9.
        for(int i=6; i<packet.length-1; i+=2) {
            Dst dst =new Dst();
            dst.Type = packet[i];
            dst.Id = packet[i+1];
            partners.add(dst);
        }
        //Find the AWS peer among the reported links
        Dst awsPeerDst = null;

        // Only the first entry of type 5 is kept. When none is present, the stored peer becomes
        // null, which clears any earlier one.
        for(Dst dst: partners) {
        	if( dst.Type == 5 ) {
	        	awsPeerDst = dst;
	        	break;
        	}
        }

        if(awsPeerDst == null)
            gLogger.d(TAG, "partner not existing");
        else
            gLogger.d(TAG, "partner found");

        setAwsPeerDst(awsPeerDst);
        
		return true;
    }

    //Timer
    class RspTimeoutTask extends TimerTask{

        /**
         * Runs when a stage gets no matching response within mRspTimeout. The timeout is first
         * reset to the default; then, under the flow lock, the stage may retry. Otherwise the
         * pending queue is cleared and the scheduler released, and listeners get onStopped when a
         * stop flag is set or onResponseTimeout when none is. Unlike a failed response, a timeout
         * never moves on to the next queued stage.
         */
        @Override
        public final void run() {
            gLogger.d(TAG, "RspTimeoutTask()");
            setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);//reset timeout

            try {
                if(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    // The timer has already fired, so its reference is dropped, and a later
                    // startRspTimer creates a new Timer.
                    mTimerForRspTimeout =null;
                    // With no active stage there is nothing to time out, but the scheduler is
                    // still released so the host is not left locked.
                    if(mCurrentStage ==null){
                        mCurrentStage =null;
                        mAbstractHost.unlockScheduler("AirohaMMI158x");
                        return;
                    }

                    String stageName= mCurrentStage.getSimpleName();
                    gLogger.d(TAG, stageName + ": RspTimeoutTask");
                    // Same retry rule as the failed-response path: the stage stays current and the
                    // queue is kept.
                    if(mCurrentStage.doRetry()){
                        return;//Wait again
                    }
                    renewStageQueue();
                    // The stage's own stop flag is read before mCurrentStage is set to null,
                    // because it decides which listener call comes next.
                    boolean isStopWhenFail= mCurrentStage.isStopWhenFail();
                    mCurrentStage =null;

                    mAbstractHost.unlockScheduler("AirohaMMI158x");
                    if(isStopWhenFail || mIsMgrStopWhenFail) {
                        gLogger.d(TAG, "doRetry() return false, stop");

                        gLogger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                        gLorvevelMmiListenerMgr.onStopped(stageName);
                    }
                    else{
                    	gLogger.d(TAG, "gLorvevelMmiListenerMgr.onResponseTimeout()");
                        gLorvevelMmiListenerMgr.onResponseTimeout();
                    }
                }
            }
            catch (Exception e){
                gLogger.e(e);
                return;
            }finally {
                mUnfairFlowLocker.unlock();
            }
        }
    }
    /**
     * Affects only timers started later; a running timer keeps the delay it was scheduled with.
     */
    public final void setRespTimeout(int respTimeout){mRspTimeout=respTimeout;}
    
    /**
     * Cancels and forgets both the Timer, which ends its thread, and the task. It does nothing
     * when no timer is set.
     */
    public final void stopRspTimer() {
        gLogger.d(TAG, "stopRspTimer()");
        try {
            if(mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                if (mTimerForRspTimeout != null) {
                    mTimerForRspTimeout.cancel();
                    mTimerForRspTimeout = null;
                }
                if (mTimeoutTaskForRspTimeout != null) {
                    mTimeoutTaskForRspTimeout.cancel();
                    mTimeoutTaskForRspTimeout = null;
                }
            }
        }catch (Exception e){
            gLogger.e(e);
        }finally {
            mUnfairTimerLocker.unlock();
        }
    }

    /**
     * Each call replaces any running timer with a new Timer and a new RspTimeoutTask, so this
     * manager keeps at most one timer. With the default of 2000, the task runs 2000 ms after this
     * call unless stopRspTimer or a newer start comes first. The nested stopRspTimer takes the
     * same reentrant timer lock again.
     */
    public final void startRspTimer() {
        gLogger.d(TAG, "startRspTimer()");
        try {
            if(mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                stopRspTimer();
                mTimerForRspTimeout = new Timer();
                mTimeoutTaskForRspTimeout = new RspTimeoutTask();
                mTimerForRspTimeout.schedule(mTimeoutTaskForRspTimeout, mRspTimeout);
                gLogger.d(TAG, "Rsp Timer started with timeout(ms): " + mRspTimeout);
            }
        }catch (Exception e){
            gLogger.e(e);
        }finally {
            mUnfairTimerLocker.unlock();
        }
    }

    /**
     * PARTNER queues only the relay stage and AGENT only the local stage. A value that is neither
     * queues both, local first, and then the queue is polled.
     */
    public final void getFwInfo(AgentPartnerEnum agentPartnerEnum){
        if(agentPartnerEnum != AgentPartnerEnum.PARTNER)
            mStagesQueue.offer(new MmiStageGetFwInfo(this));
        if(agentPartnerEnum != AgentPartnerEnum.AGENT)
            mStagesQueue.offer(new MmiStageGetFwInfoRelay(this));
        startPollStageQueue();
    }

    /**
     * Queues five NV reads in a fixed order. Each read starts only after the previous one
     * finishes, and a failure without a stop flag does not stop the later reads.
     */
    public final void getFieldTrialRelatedNV() {
        mStagesQueue.offer(new MmiStageGetNV_AACEnabled(this));
        mStagesQueue.offer(new MmiStageGetNV_AACSettings(this));
        mStagesQueue.offer(new MmiStageGetNV_SBCSettings(this));
        mStagesQueue.offer(new MmiStageGetNV_3MEnabled(this));
        mStagesQueue.offer(new MmiStageGetNV_A2dpSinkLatency(this));
        startPollStageQueue();
    }
    
    /**
     * The two flags work independently: with both true, the local stage is queued before the relay
     * stage, and with both false no stage is added.
     */
    public final void getKeyMap(boolean is_for_agent, boolean is_for_relay) {
        if(is_for_agent)
            mStagesQueue.offer(new MmiStageGetKeyMap(this));
        if(is_for_relay)
            mStagesQueue.offer(new MmiStageGetKeyMapRelay(this));
        startPollStageQueue();
    }

    /**
     * For each side, the key map is written first, then the peer key map, and then NV is reloaded
     * for key 0xF2D6, so the reload runs only after both writes in queue order. The whole local
     * sequence comes before the relay sequence.
     */
    public final void setKeyMap(boolean is_for_agent, boolean is_for_relay) {
        if(is_for_agent) {
            mStagesQueue.offer(new MmiStageSetKeyMap(this));
            mStagesQueue.offer(new MmiStageSetPeerKeyMap(this));
            mStagesQueue.offer(new MmiStageReloadNv(this, (short)0xF2D6));
        }
        if(is_for_relay) {
            mStagesQueue.offer(new MmiStageSetKeyMapRelay(this));
            mStagesQueue.offer(new MmiStageSetPeerKeyMapRelay(this));
            mStagesQueue.offer(new MmiStageReloadNvRelay(this, (short)0xF2D6));
        }
        startPollStageQueue();
    }

    /**
     * Only PARTNER picks the relay stage; AGENT and any other value go to the local side.
     * method_num is narrowed to a byte, so only its low 8 bits reach the stage; for example, 257
     * becomes 1.
     */
    public final void scanBroadcastSourceBIS(AgentPartnerEnum agentPartnerEnum, int method_num) {
        if(agentPartnerEnum == AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer( new MmiStageScanBroadcastSourceBisRelay(this, (byte) method_num) );
        }
        else {
            mStagesQueue.offer( new MmiStageScanBroadcastSourceBis(this, (byte) method_num) );
        }
        startPollStageQueue();
    }

    /**
     * Uses the same PARTNER-or-not choice as the scan request, and the address array goes to the
     * stage as given.
     */
    public final void selectLeAudioBroadcastSource(AgentPartnerEnum agentPartnerEnum, byte[] mac, byte addrType, byte sid) {
        if(agentPartnerEnum == AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer( new MmiStageSelectLeAudioBroadcastSourceRelay(this, mac, addrType, sid) );
        }
        else {
            mStagesQueue.offer( new MmiStageSelectLeAudioBroadcastSource(this, mac, addrType, sid) );
        }
        startPollStageQueue();
    }

    public final void playLeAudioBisSubGroup(AgentPartnerEnum agentPartnerEnum, byte playIndex) {
        if(agentPartnerEnum == AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer( new MmiStagePlayLeAudioBisSubGroupRelay(this, playIndex));
        }
        else {
            mStagesQueue.offer( new MmiStagePlayLeAudioBisSubGroup(this, playIndex) );
        }
        startPollStageQueue();
    }

    public final void stopLeAudioBis(AgentPartnerEnum agentPartnerEnum) {
        if(agentPartnerEnum == AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer( new MmiStageStopLeAudioBisRelay(this));
        }
        else {
            mStagesQueue.offer( new MmiStageStopLeAudioBis(this) );
        }
        startPollStageQueue();
    }
    
    public final void resetLeAudioBis(AgentPartnerEnum agentPartnerEnum) {
        if(agentPartnerEnum == AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer( new MmiStageResetLeAudioBisRelay(this));
        }
        else {
            mStagesQueue.offer( new MmiStageResetLeAudioBis(this) );
        }
        startPollStageQueue();
    }
    
    public final void getLeAudioBisState(AgentPartnerEnum agentPartnerEnum) {
        if(agentPartnerEnum == AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer( new MmiStageGetLeAudioBisStateRelay(this));
        }
        else {
            mStagesQueue.offer( new MmiStageGetLeAudioBisState(this) );
        }
        startPollStageQueue();
    }

    public final void setLeAudioBroadcastCode(AgentPartnerEnum agentPartnerEnum, byte[] broadcastCode) {
        if(agentPartnerEnum == AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer( new MmiStageSetLeAudioBroadcastCodeRelay(this, broadcastCode) );
        }
        else {
            mStagesQueue.offer( new MmiStageSetLeAudioBroadcastCode(this, broadcastCode));
        }
        startPollStageQueue();
    }

    /**
     * Always queued for the local side only; this request has no relay variant.
     */
    public final void getAudioFeatureCapability() {
        mStagesQueue.offer( new MmiStageGetAudioFeatureCapability(this));
        startPollStageQueue();
    }

    /**
     * The test is reversed here: only AGENT gets the local stage, and PARTNER or any other value
     * goes to the relay stage, unlike the LE audio requests above.
     */
    public final void setNvkeyInfo(AgentPartnerEnum agentPartnerEnum, short nvkey, byte[] in_data) {
        if(agentPartnerEnum == AgentPartnerEnum.AGENT) {
            mStagesQueue.offer( new MmiStageSetNvkeyInfo(this, nvkey, in_data) );
        }
        else {
            mStagesQueue.offer( new MmiStageSetNvkeyInfoRelay(this, nvkey, in_data));
        }
        startPollStageQueue();
    }
    
    public final void getNvkeyInfo(AgentPartnerEnum agentPartnerEnum, short nvkey) {
        if(agentPartnerEnum == AgentPartnerEnum.AGENT) {
            mStagesQueue.offer( new MmiStageGetNvkeyInfo(this, nvkey) );
        }
        else {
            mStagesQueue.offer( new MmiStageGetNvkeyInfoRelay(this, nvkey));
        }
        startPollStageQueue();
    }

    /**
     * Follows the same AGENT-or-not rule as the NV key requests.
     */
    public final void suspendDsp(AgentPartnerEnum agentPartnerEnum) {
        if(agentPartnerEnum == AgentPartnerEnum.AGENT) {
            mStagesQueue.offer( new MmiStageSuspendDsp(this) );
        }
        else {
            mStagesQueue.offer( new MmiStageSuspendDspRelay(this));
        }
        startPollStageQueue();
    }

    public final void resumeDsp(AgentPartnerEnum agentPartnerEnum) {
        if(agentPartnerEnum == AgentPartnerEnum.AGENT) {
            mStagesQueue.offer( new MmiStageResumeDsp(this) );
        }
        else {
            mStagesQueue.offer( new MmiStageResumeDspRelay(this));
        }
        startPollStageQueue();
    }
    
    /**
     * Queued for the local side only, like getAudioFeatureCapability.
     */
    public void getA2dpCodecInfo() {
        mStagesQueue.offer( new MmiStageGetA2dpCodecInfo(this));
        startPollStageQueue();
    }
}
