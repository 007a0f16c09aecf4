/*
 * Drives a FOTA stage under the same manager as RaceStage, but with a single scheduler entry at a
 * time. start fills the queue and sends one packet; getData marks it Sent, calls onSent and starts
 * the response timer for every packet. The subclass parses answers, sets packet statuses and calls
 * setRespSuccess. After a good answer the manager polls the next packet; after a bad one it stops
 * the queue, because doRetry is false and isStopWhenFail is true.
 */
package com.lorvevel.libbase.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Common body of the FOTA stages: the packets go out one at a time (the next when the previous
 * one's answer was good), the stage is completed when every packet got a good answer, and a
 * failure is not retried.
 */
public abstract class SequentialStage<P extends RacePacket> implements IRaceStage, TxScheduler.ITxScheduledData {
    protected String TAG = "SequentialStage";
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected int mRaceId;
    protected byte mRaceRespType = RacePacket.TYPE_RESPONSE;
    protected boolean mIsErrorOccurred = false;
    protected Queue<P> mCmdPacketQueue = new ConcurrentLinkedQueue<>();
    /**
     * The subclass fills both; isCompleted reads only the map, and an empty map counts as
     * completed.
     */
    protected Map<String, P> mCmdPacketMap = new LinkedHashMap<>();
    private volatile boolean mIsWaitingResp = false;
    private boolean mIsStopped = false;
    private boolean mIsRespSuccess = false;
    private int mInitQueueSize = 0;

    protected abstract AbstractHost getStageHost();
    protected abstract void startStageRspTimer();
    public abstract void genRacePackets();

    /** Called with each packet as it goes out. */
    protected void onSent(P packet) {
    }

    /**
     * Never reset here: a subclass that does not set it on each answer leaves the previous
     * answer's result in place.
     */
    protected final void setRespSuccess(boolean success) {
        mIsRespSuccess = success;
    }

    @Override
    public final void start() {
        if (mIsStopped) return;
        genRacePackets();
        mInitQueueSize = mCmdPacketQueue.size();
        pollCmdQueue();
    }

    @Override
    public final void pollCmdQueue() {
        if (!mCmdPacketQueue.isEmpty()) getStageHost().sendToScheduler(this);
    }

    @Override
    public final void prePoolCmdQueue() {
        // There is no burst; pre-polling sends just one packet.
        pollCmdQueue();
    }

    @Override
    public boolean isCompleted() {
        for (P p : mCmdPacketMap.values()) if (p.getPacketStatusEnum() != PacketStatusEnum.Success) return false;
        return true;
    }

    @Override
    public final boolean isCmdQueueEmpty() { return mCmdPacketQueue.isEmpty(); }
    /**
     * Always true, so the queue is never rebuilt for a retry.
     */
    @Override
    public final boolean isRetryUpToLimit() { return true; }
    @Override
    public final byte getRespType() { return mRaceRespType; }
    @Override
    public final boolean isRespStatusSuccess() { return mIsRespSuccess; }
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
    public final boolean isErrorOccurred() { return mIsErrorOccurred; }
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
    public final TxSchedulePriority getPriority() { return TxSchedulePriority.High; }

    @Override
    public final byte[] getData() {
        P cmd = mCmdPacketQueue.poll();
        if (cmd == null) return null;
        // Only NotSend moves to Sent; any other status is kept.
        if (cmd.getPacketStatusEnum() == PacketStatusEnum.NotSend) cmd.setPacketStatusEnum(PacketStatusEnum.Sent);
        onSent(cmd);
        // Unlike RaceStage, every packet waits for an answer and starts the timer, whatever its
        // type.
        mIsWaitingResp = true;
        startStageRspTimer();
        return cmd.getRaw();
    }
}
