package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the 1568 FOTA stages. The packets go out one at a time; each answer of the stage's id
 * and type is handed to parsePayloadAndCheckCompeted with its status byte ([6]), which returns
 * whether the answer was the stage's. The stage succeeds when every packet got a good answer.
 */
public abstract class FotaStage implements ILorvevelFotaStage, TxScheduler.ITxScheduledData {
    public static final String LOCKER_KEY = "LorvevelFOTA1568";

    protected String TAG = "FotaStage";
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected ILorvevelFotaMgr mOtaMgr;
    protected int mRaceId;
    protected byte mRaceRespType = 0x5B;
    protected int mRspTimeoutMs = 5000;
    protected SKIP_TYPE mSkipType = SKIP_TYPE.None;
    protected int mCompletedCmdCount = 0;
    protected boolean mIsErrorOccurred = false;
    protected Queue<RacePacket> mCmdPacketQueue = new ConcurrentLinkedQueue<>();
    protected Map<String, RacePacket> mCmdPacketMap = new LinkedHashMap<>();
    private volatile boolean mIsWaitingResp = false;
    private boolean mIsStopped = false;
    private boolean mIsRespSuccess = false;
    private byte mStatus = -1;
    private int mInitQueueSize = 0;

    public FotaStage(ILorvevelFotaMgr mgr) {
        mOtaMgr = mgr;
    }

    public abstract void genRacePackets();

    public abstract boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType);

    @Override
    public final void start() {
        if (mIsStopped) return;
        genRacePackets();
        mInitQueueSize = mCmdPacketQueue.size();
        prePoolCmdQueue();
    }

    @Override
    public final void pollCmdQueue() {
        if (!mCmdPacketQueue.isEmpty()) mOtaMgr.getHost().sendToScheduler(this);
    }

    @Override
    public final void prePoolCmdQueue() {
        pollCmdQueue();
    }

    @Override
    public final void handleResp(int raceId, byte[] rawData, int raceType) {
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(rawData));
        mStatus = rawData.length > 6 ? rawData[6] : -1;
        boolean handled = parsePayloadAndCheckCompeted(raceId, rawData, mStatus, raceType);
        mIsRespSuccess = handled && !mIsErrorOccurred && mStatus == 0;
    }

    @Override
    public boolean isCompleted() {
        for (RacePacket p : mCmdPacketMap.values()) if (!p.isRespStatusSuccess()) return false;
        return true;
    }

    @Override
    public final boolean isCmdQueueEmpty() { return mCmdPacketQueue.isEmpty(); }
    @Override
    public final boolean isRetryUpToLimit() { return true; }
    @Override
    public final byte getRespType() { return mRaceRespType; }

    @Override
    public final boolean isExpectedResp(int raceId, int raceType, byte[] rawData) {
        return raceId == mRaceId && raceType == mRaceRespType;
    }

    @Override
    public final boolean isRespStatusSuccess() { return mIsRespSuccess; }
    @Override
    public final byte getStatus() { return mStatus; }
    @Override
    public final void stop() {
        mCmdPacketQueue.clear();
        mIsStopped = true;
    }
    @Override
    public final boolean isStopped() { return mIsStopped; }
    @Override
    public final int getTotalTaskCount() { return mInitQueueSize; }
    @Override
    public final int getCompletedTaskCount() { return mCompletedCmdCount; }
    @Override
    public final boolean isErrorOccurred() { return mIsErrorOccurred; }
    @Override
    public final String getErrorReason() { return "status " + mStatus; }
    @Override
    public final String getSimpleName() { return TAG; }
    @Override
    public final boolean doRetry() { return false; }
    @Override
    public final boolean isWaitingResp() { return mIsWaitingResp; }
    @Override
    public final boolean isStopWhenFail() { return true; }
    @Override
    public final boolean isCustomizedStage() { return false; }
    @Override
    public final SKIP_TYPE getSkipType() { return mSkipType; }
    @Override
    public final String getLockerKey() { return LOCKER_KEY; }
    @Override
    public final TxSchedulePriority getPriority() { return TxSchedulePriority.High; }

    @Override
    public final byte[] getData() {
        RacePacket cmd = mCmdPacketQueue.poll();
        if (cmd == null) return null;
        cmd.setPacketStatusEnum(cmd.getPacketStatusEnum() == PacketStatusEnum.NotSend ? PacketStatusEnum.Sent : cmd.getPacketStatusEnum());
        mIsWaitingResp = true;
        mOtaMgr.startRspTimer();
        return cmd.getRaw();
    }
}
