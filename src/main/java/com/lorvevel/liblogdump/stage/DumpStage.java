/*
 * Base class for one step of a log dump that sends command packets through the host's transmit
 * scheduler and tracks their responses. Subclasses fill mCmdPacketQueue and mCmdPacketMap in
 * genRacePackets. start() then records the queue size and hands the stage to the scheduler, which
 * pulls raw packet bytes through getData. Responses arrive in handleResp, which filters them by
 * race id, reads a status byte, runs the subclass hook, unlocks the scheduler and counts
 * successes. isCompleted and isRetryUpToLimit read packet states from the map, and doRetry
 * regenerates and re-polls up to mMaxRetry times.
 */
package com.lorvevel.liblogdump.stage;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogdump.LorvevelDumpListenerMgr;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DumpStage implements ILorvevelDumpStage, TxScheduler.ITxScheduledData {
    protected String TAG = "DumpStage";
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();

    // Command Packet Queue variable
    protected Queue<RacePacket> mCmdPacketQueue; // Race Command Packet Queue
    /**
     * Holds every generated packet even after the queue has polled it, so completion checks and
     * retries can still see each packet's status; a put under an existing key replaces the old
     * packet.
     */
    protected Map<String, RacePacket> mCmdPacketMap; // Race Command Packet Map for tag search

    protected LorvevelDumpMgr mDumpMgr;
    protected LorvevelDumpListenerMgr gLorvevelDumpListenerMgr;

    protected boolean mIsLongPacketMode = false;

    private boolean mIsStopped = false;

    // Race Command variable
    protected int mWaitingRespCount = 0;
    /**
     * Volatile so that a value written in handleResp is seen by a reader of isRespStatusSuccess on
     * another thread.
     */
    protected volatile boolean mIsRespSuccess;

    // Race Response variable
    protected byte mStatusCode = (byte)0xff;

    protected int mRaceId = 0;
    protected byte mRaceRespType = RacePacket.TYPE_RESPONSE;

    /**
     * Captured once per start() after generation and reported as the total task count.
     */
    private int mInitQueueSize = 0;
    private int mCompletedTaskCount = 0;

    // poll cmd queue variable
    private static int PRE_POLL_SIZE = 4;
    /**
     * Both values are static, so they are shared by every stage instance; DELAY_POLL_TIME is in
     * milliseconds, and a value of zero or less skips the sleep.
     */
    private static int DELAY_POLL_TIME = 0;

    protected boolean mIsErrorOccurred = false;

    protected boolean mFlagStopWhenFail = false;

    protected int mRetryCount = 0;
    /**
     * With the default of 0, the first doRetry call raises mRetryCount to 1, which is above 0, so
     * no retry happens.
     */
    protected int mMaxRetry = 0;

    protected String mStrErrorReason = "Unknown";

    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High;

    protected boolean mIsRelay = false;
    /**
     * In relay mode handleResp unwraps the response and accepts it only if the inner packet has
     * this id and mRelayRaceRespType.
     */
    protected int mRelayRaceId = 0x0D01;
    protected byte mRelayRaceRespType = RacePacket.TYPE_INDICATION;

    public DumpStage(LorvevelDumpMgr dumpMgr) {
        this.gLorvevelDumpListenerMgr = dumpMgr.gLorvevelDumpListenerMgr;
        this.mDumpMgr = dumpMgr;

        this.mCmdPacketQueue = new ConcurrentLinkedQueue<>();
        this.mCmdPacketMap = new LinkedHashMap<>();

        this.mRaceRespType = RacePacket.TYPE_RESPONSE;

        // Replaces the default so logs and getSimpleName show the runtime subclass name.
        TAG = getClass().getSimpleName();
    }

    @Override
    public final boolean isStopWhenFail() {
        return mFlagStopWhenFail;
    }

    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }


    public static void setPrePollSize(int prePollSize) {
        DumpStage.PRE_POLL_SIZE = prePollSize;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    public static void setDelayPollTime(int delayPollTime) {
        DumpStage.DELAY_POLL_TIME = delayPollTime;
    }

    // Generate race packets
    protected void genRacePackets() {}

    @Override
    public final void start() {
        // Once stop() has run, the stage never regenerates or sends again.
        if (mIsStopped)
            return;

        genRacePackets();

        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG, "mInitQueueSize: "+mInitQueueSize);

        // Name keeps its spelling; it submits the stage to the scheduler rather than pooling
        // anything.
        prePoolCmdQueue();
    }

    @Override
    public final void pollCmdQueue() {
        gLogger.d(TAG, " pollCmdQueue mCmdPacketQueue.size() = "+mCmdPacketQueue.size());
        if (0 != mCmdPacketQueue.size()) {
            // The sleep blocks whichever thread calls pollCmdQueue, including the main thread when
            // it runs from doRetry.
            if (0 < DELAY_POLL_TIME) {
                try {
                    Thread.sleep(DELAY_POLL_TIME);
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }

            poolCmdToSend();
        }
    }

    @Override
    public final void prePoolCmdQueue() {
        if (0 != mCmdPacketQueue.size()) {
            // With two or more packets queued, the stage is submitted PRE_POLL_SIZE times
            // regardless of queue length. For example, 10 queued packets and a size of 4 give 4
            // submissions now, and later pollCmdQueue calls take the rest. A single packet gets
            // one submission.
            if (mCmdPacketQueue.size() >= 0x2) {
                gLogger.d(TAG, " PrePollSize = "+getPrePollSize());
                int len = getPrePollSize();
                for (int i=0; i< len; i++) {
                    poolCmdToSend();
                }
            } else {
                poolCmdToSend();
            }
        }
    }

    private void poolCmdToSend() {
        mDumpMgr.getHost().sendToScheduler(this);
    }

    @Override
    public final void handleResp(int raceId, byte[] payload, int raceType) {
        int raceRespId = raceId;
        byte[] raceRespPayload = payload;
        int raceRespType = raceType;

        if (raceRespId != mRaceId) {
            return;
        }

        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(payload));

        // Cleared first, so a response dropped below leaves the stage marked unsuccessful.
        mIsRespSuccess = false;

        if (mIsRelay) {
            // The payload is replaced by the inner relayed packet, and the type and id are then
            // read from that inner packet.
            raceRespPayload = RelayRespExtracter.extractRelayRespPacket(raceRespPayload);
            raceRespType = RelayRespExtracter.extractRaceType(raceRespPayload);
            raceRespId = RelayRespExtracter.extractRaceId(raceRespPayload);

            if (!((raceRespType == mRelayRaceRespType) && (raceRespId == mRelayRaceId))) {
                return;
            }
            mStatusCode = RelayRespExtracter.extractStatus(raceRespId, raceRespPayload);
        }
        else if (raceRespId == 0x0900 || raceRespId == 0x0901) {
            // these responses carry the status byte at a later offset
            if (raceRespPayload == null || raceRespPayload.length <= 8) {
                gLogger.d(TAG, "Rx packet too short");
                return;
            }
            mStatusCode = raceRespPayload[8];
        } else {
            if (raceRespPayload == null || raceRespPayload.length <= 6) {
                gLogger.d(TAG, "Rx packet too short");
                return;
            }
            mStatusCode = raceRespPayload[6];
        }

        if ((raceRespId != mRaceId) && (raceRespType != mRaceRespType)) {
            return;
        }

        // The subclass hook runs before the success check, so a hook that overwrites mStatusCode
        // (StageReadPage sets 1) turns a zero device status into a failure here.
        parsePayloadAndCheckCompeted(raceRespId, raceRespPayload, mStatusCode, raceRespType);

        // Releases the scheduler lock under the shared key from getLockerKey so the next queued
        // send can go out.
        mDumpMgr.getHost().unlockScheduler(getLockerKey());

        if (0x00 == this.mStatusCode) {
            this.mIsRespSuccess = true;

            // Counts successful responses and is reported by getCompletedTaskCount.
            mCompletedTaskCount += 1;

        } else {
            this.mIsRespSuccess = false;
        }

        gLogger.d(TAG, "mStatusCode =" + this.mStatusCode);
        gLogger.d(TAG, "mIsRespSuccess =" + this.mIsRespSuccess);

    }

    protected void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {};

    @Override
    public final boolean isCompleted() {
        // Returns true for an empty map, and false as soon as any packet has not been marked
        // Success.
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isCmdQueueEmpty() {
        return mCmdPacketQueue.isEmpty();
    }

    @Override
    public final boolean isRetryUpToLimit() {
        // Rebuilds the queue from the map in insertion order, re-offering each non-Success packet.
        // Sent or Error packets get their retry counter raised and are reset to NotSend first. It
        // returns true at the first packet whose limit is reached, so packets after it in the map
        // are not re-queued.
        mCmdPacketQueue.clear();
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.isRetryUpperLimit()) {
                gLogger.d(TAG, "retry reach upper limit: " + packet.toHexString());
                return true;
            } else if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                if (packet.getPacketStatusEnum() == PacketStatusEnum.Sent || packet.getPacketStatusEnum() == PacketStatusEnum.Error) {
                    gLogger.d(TAG, "retry cmd: " + packet.toHexString());
                    packet.increaseRetryCounter();
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
                mCmdPacketQueue.offer(packet);
            }
        }
        return false;
    }

    @Override
    public final byte getRespType() {
        return mRaceRespType;
    }

    @Override
    public final boolean isExpectedResp(int raceId, int raceType, byte[] payload) {
        boolean result = true;

        // For race type 0x5D only the id is compared; for any other type both type and id must
        // match.
        if (raceType == 0x5D) {
            if (raceId != mRaceId) {
                result = false;
            }
        } else if ((raceType != mRaceRespType) || (raceId != mRaceId)) {
            result = false;
        }

        return result;
    }

    @Override
    public final boolean isRespStatusSuccess() {
        return mIsRespSuccess;
    }

    @Override
    public final byte getStatus() {
        return mStatusCode;
    }

    @Override
    public final void stop() {
        if (mCmdPacketQueue != null) {
            mCmdPacketQueue.clear();
        }

        // Makes later start() calls return at once.
        mIsStopped = true;
    }

    @Override
    public final boolean isStopped() {
        return mIsStopped;
    }

    @Override
    public final int getTotalTaskCount() {
        return mInitQueueSize;
    }

    @Override
    public final int getCompletedTaskCount() {
        return mCompletedTaskCount;
    }

    @Override
    public final boolean isErrorOccurred() {
        return mIsErrorOccurred;
    }

    @Override
    public final String getErrorReason() {
        return mStrErrorReason;
    }

    @Override
    public final String getSimpleName() {
        return TAG;
    }

    @Override
    public final boolean doRetry() {
        boolean isDoRetry = true;
        ++mRetryCount;

        // With mMaxRetry of 2, the first and second calls retry and the third returns false.
        if (mRetryCount <= mMaxRetry) {
            // The queue is regenerated only when it is empty; the subclasses shown reuse the same
            // map key, so the new packet replaces the old one.
            if (isCmdQueueEmpty()) {
                genRacePackets();
            }

            gLogger.d(TAG, "start to retry");
            // The poll is posted to the main looper, so this method returns before anything is
            // submitted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pollCmdQueue();
                }
            });
        } else {
            isDoRetry = false;
        }

        return isDoRetry;
    }

    @Override
    public final byte[] getData() {
        // Removes the head packet; an empty queue yields null, which is returned as a dummy
        // result.
        RacePacket packet = mCmdPacketQueue.poll();

        if (packet != null) {
            if (packet.isNeedResp()) {
                // The response timer starts only for packets that expect a reply.
                mDumpMgr.startRspTimer();
            }

            return packet.getRaw();
        } else { //Null Packet for dummy return;
            return null;
        }
    }

    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

    /**
     * Builds a 4-byte payload from the first two bytes of data followed by the length 1000 as two
     * bytes, in the order Converter.shortToBytes gives. data needs at least two bytes, or the
     * array access throws.
     */
    protected final RacePacket genReadNvKeyPacket(byte[] data) {
        byte nv_key[]; //nv_key start address
        byte imax[];   //data length
        byte payload[] = new byte[4];

        //gen payload
        nv_key = data;
        int length = 1000;
        imax = Converter.shortToBytes((short) length);

        payload[0] = nv_key[0];
        payload[1] = nv_key[1];
        payload[2] = imax[0];
        payload[3] = imax[1];

        RacePacket packet = new RacePacket((byte) 0x00, (byte) 0x5A, mRaceId);
        packet.setPayload(payload);

        return packet;
    }

    @Override
    public final String getLockerKey() {
        // Every stage returns the same key, and handleResp unlocks with it.
        return LorvevelDumpMgr.Key;
    }
}
