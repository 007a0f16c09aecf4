/*
 * Base class for one request/response exchange with the device. A subclass's genRacePackets fills
 * mCmdPacketQueue with packets to send and mCmdPacketMap with the same packets, keyed so their
 * status can be tracked. start records the queue size as the total task count and registers the
 * stage with the host scheduler. getData, the ITxScheduledData callback, then hands out one packet
 * at a time. Replies are screened by isExpectedResp and passed to handleResp, which reads the
 * status byte and delegates payload parsing to the subclass. isCompleted, isRetryUpToLimit and
 * doRetry read the per-packet statuses in the map to decide whether the stage is done, must
 * resend, or has failed.
 */
package com.lorvevel.libmmi1568.stage;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdRelayPass;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1568.LorvevelMmiListenerMgr;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class MmiStage implements ILorvevelMmiStage, TxScheduler.ITxScheduledData {
    protected String TAG = "AirohaMmiStage1568";
    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();

    private boolean mIsStopped = false;
    protected boolean mIsErrorOccurred = false;
    protected boolean mFlagStopWhenFail = false;
    protected int mMaxRetry = 0;
    protected int mRetryCount = 0;

    protected byte mStatusCode = -1;
    protected int mRaceId = 0;
    protected byte mRaceRespType = RacePacket.TYPE_RESPONSE;
    private int mInitQueueSize = 0;
    private int mCompletedTaskCount = 0;
    protected String mStrErrorReason = "Unknown";
    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High;
    private boolean mIsWaitingResp = false;

    protected boolean mIsCustomizedStage = false;
    protected boolean mIsRelay = false;
    protected int mRelayRaceId = 0x0D01;
    protected byte mRelayRaceRespType = RacePacket.TYPE_INDICATION;

    protected Queue<RacePacket> mCmdPacketQueue;
    protected Map<String, RacePacket> mCmdPacketMap;
    protected volatile boolean mIsRespSuccess;
    protected LorvevelMmiMgr1568 mMmiMgr;

    /**
     * Shared by every stage because it is static. prePoolCmdQueue uses it as the number of
     * scheduler requests to submit at once when two or more packets are queued.
     */
    private static int PRE_POLL_SIZE = 4;
    /**
     * Defaults to 0, so pollCmdQueue does not sleep until setDelayPollTime is called. Being
     * static, the setting applies to all stages.
     */
    private static int DELAY_POLL_TIME;

    public MmiStage(LorvevelMmiMgr1568 mgr) {
        gLorvevelMmiListenerMgr = mgr.gLorvevelMmiListenerMgr;
        mMmiMgr = mgr;
        mCmdPacketQueue = new ConcurrentLinkedQueue<>();
        mCmdPacketMap = new LinkedHashMap<>();
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        // Subclass constructors overwrite TAG with a literal after this runs. subclasses also use
        // TAG as the key into mCmdPacketMap.
        TAG = this.getClass().getSimpleName();
    }

    @Override
    public final boolean isCustomizedStage() {
        return mIsCustomizedStage;
    }

    @Override
    public final boolean isStopWhenFail() {
        return mFlagStopWhenFail;
    }

    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }

    public static void setPrePollSize(int size) {
        PRE_POLL_SIZE = size;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    public static void setDelayPollTime(int ms) {
        DELAY_POLL_TIME = ms;
    }

    /**
     * Sets mRaceId and mRaceRespType so that handleResp and isExpectedResp match the reply. The
     * 4-byte payload is the first two bytes of nvKey as given, followed by the two bytes
     * Converter.shortToBytes produces for 1000. nvKey must hold at least 2 bytes.
     */
    protected final RacePacket genReadNvKeyPacket(byte[] nvKey) {
        mRaceId = 0x0A00;
        mRaceRespType = RacePacket.TYPE_RESPONSE;

        RacePacket packet = new RacePacket((byte) 0x00, (byte) 0x5A, mRaceId);

        short nvRecordLen = 1000;
        byte[] tmpLen = Converter.shortToBytes(nvRecordLen);
        byte[] payloadByte = new byte[2 + 2];
        payloadByte[0] = nvKey[0];
        payloadByte[1] = nvKey[1];
        payloadByte[2] = tmpLen[0];
        payloadByte[3] = tmpLen[1];
        packet.setPayload(payloadByte);
        return packet;
    }

    /**
     * The queue size is captured only here, right after the first generation, so getTotalTaskCount
     * does not change when doRetry regenerates packets. After stop, this returns without
     * generating anything.
     */
    @Override
    public final void start() {
        if (mIsStopped) {
            gLogger.d(TAG, "mIsStopped = true");
            return;
        }
        genRacePackets();
        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG, "mInitQueueSize: " + mInitQueueSize);
        prePoolCmdQueue();
    }

    @Override
    public final void pollCmdQueue() {
        gLogger.d(TAG, " pollCmdQueue mCmdPacketQueue.size() = " + mCmdPacketQueue.size());

        // Each call submits a single scheduler request. The sleep blocks the calling thread, which
        // is the main looper's thread when the call is posted by doRetry.
        if (mCmdPacketQueue.size() != 0) {
            if (getDelayPollTime() > 0) {
                try {
                    Thread.sleep(getDelayPollTime());
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
            poolCmdToSend();
        }
    }

    @Override
    public final void prePoolCmdQueue() {
        if (mCmdPacketQueue.size() != 0) {
            // With two or more packets, exactly PRE_POLL_SIZE requests are submitted regardless of
            // the queue length. For example, 2 packets with size 4 gives 4 requests, and the
            // surplus getData calls find an empty queue and return null. A single packet gets one
            // request.
            if (mCmdPacketQueue.size() >= 2) {
                gLogger.d(TAG, " PrePollSize = " + getPrePollSize());
                for (int i = 0; i < getPrePollSize(); i++) {
                    poolCmdToSend();
                }
            } else {
                poolCmdToSend();
            }
        }
    }

    private void poolCmdToSend() {
        gLogger.d(TAG, "pollCmdQueue: sendToScheduler");
        // The stage itself is the scheduled item; its bytes come from getData.
        this.mMmiMgr.getHost().sendToScheduler(this);
    }

    @Override
    public final void handleResp(int raceId, byte[] rawData, int raceType) {
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(rawData));
        // Replies whose outer id and type differ from mRaceId and mRaceRespType are ignored
        // entirely. For relay stages, the unwrapped inner packet must also match
        // mRelayRaceRespType and mRelayRaceId, otherwise the method returns with mIsRespSuccess
        // already cleared.
        if (raceId == mRaceId && raceType == mRaceRespType) {
            mIsRespSuccess = false;

            if (mIsRelay) {
                rawData = RelayRespExtracter.extractRelayRespPacket(rawData);
                raceType = RelayRespExtracter.extractRaceType(rawData);
                raceId = RelayRespExtracter.extractRaceId(rawData);

                if (raceType != this.mRelayRaceRespType) {
                    return;
                }
                if (raceId != this.mRelayRaceId) {
                    return;
                }
                mStatusCode = RelayRespExtracter.extractStatus(raceId, rawData);
            } else {
                // For ids 0x900 and 0x901 the status is read at index 8; for all other ids it is
                // at index 6, the byte just after the header described in the subclasses.
                if (raceId == 0x900 || raceId == 0x901) {
                    mStatusCode = rawData[8];
                } else {
                    mStatusCode = rawData[6];
                }
            }
            // The parser runs before the success flag is decided. A subclass that sets mStatusCode
            // to -1 on a mismatched reply therefore makes the check below report failure and skip
            // the completed-task increment.
            parsePayloadAndCheckCompeted(raceId, rawData, mStatusCode, raceType);
            if (mStatusCode == 0) {
                mIsRespSuccess = true;
                mCompletedTaskCount++;
            } else {
                mIsRespSuccess = false;
            }

            gLogger.d(TAG, "mStatusCode =" + mStatusCode);
            gLogger.d(TAG, "mIsRespSuccess =" + mIsRespSuccess);
        }
    }

    /**
     * Default no-op. Subclasses override it to set each packet's PacketStatusEnum and notify
     * listeners.
     */
    protected void parsePayloadAndCheckCompeted(int raceId, byte[] rawData, byte status, int raceRespType) {
    }

    protected void placeCmd(RacePacket cmd) {
    }

    protected void placeCmd(RacePacket cmd, String strKey) {
    }

    /**
     * True only when every packet in the map is Success. An empty map counts as completed.
     */
    @Override
    public final boolean isCompleted() {
        for (RacePacket pkt : mCmdPacketMap.values()) {
            if (pkt.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isCmdQueueEmpty() {
        return mCmdPacketQueue.isEmpty();
    }

    /**
     * Rebuilds the send queue from the map in insertion order. Each NotSend packet has its retry
     * counter increased and is re-queued. The method returns true at the first packet whose limit
     * is reached, so packets after it are not re-queued. Success and Error packets are never
     * re-queued.
     */
    @Override
    public final boolean isRetryUpToLimit() {
        mCmdPacketQueue.clear();
        for (RacePacket pkt : mCmdPacketMap.values()) {
            if (pkt.isRetryUpperLimit()) {
                gLogger.d(TAG, "retry reach upper limit: " + pkt.toHexString());
                return true;
            } else if (pkt.getPacketStatusEnum() == PacketStatusEnum.NotSend) {
                pkt.increaseRetryCounter();
                mCmdPacketQueue.offer(pkt);
            }
        }
        return false;
    }

    @Override
    public final byte getRespType() {
        return mRaceRespType;
    }

    /**
     * In relay mode the outer id is not compared. Instead, the reply must be at least 9 bytes and
     * its unwrapped inner type and id must match the relay fields. Any exception during extraction
     * is logged and yields false.
     */
    @Override
    public final boolean isExpectedResp(int raceId, int raceType, byte[] rawData) {
        boolean isExpected = false;
        try {
            if (this.mIsRelay) {
                if (rawData.length < 9) {
                    return isExpected;
                }
                rawData = RelayRespExtracter.extractRelayRespPacket(rawData);
                raceType = RelayRespExtracter.extractRaceType(rawData);
                raceId = RelayRespExtracter.extractRaceId(rawData);
                if (raceType != this.mRelayRaceRespType) {
                    return false;
                }
                if (raceId != this.mRelayRaceId) {
                    return false;
                }
                isExpected = true;
            } else {
                if (raceType == this.mRaceRespType && raceId == this.mRaceId) {
                    isExpected = true;
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        return isExpected;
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

    protected void genRacePackets() {
    }

    /**
     * The counter increments before the comparison. With the default mMaxRetry of 0 no retry ever
     * happens; with 2, the first two calls retry and the third returns false. Packets are
     * regenerated only if the queue is empty. Sending happens asynchronously on the main looper
     * after this returns true.
     */
    @Override
    public final boolean doRetry() {
        mRetryCount++;

        if (mRetryCount <= mMaxRetry) {
            if (isCmdQueueEmpty()) {
                genRacePackets();
            }
            gLogger.d(TAG, "start to retry");

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pollCmdQueue();
                }
            });

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean isWaitingResp() {
        return mIsWaitingResp;
    }


    /**
     * Uses the manager's peer destination when one is set. Otherwise it builds a Dst with Type 6
     * and Id -1.
     */
    protected final RacePacket createWrappedRelayPacket(RacePacket packet) {
        Dst dst;
        if (this.mMmiMgr.getAwsPeerDst() != null) {
            dst = this.mMmiMgr.getAwsPeerDst();
        } else {
            dst = new Dst();
            dst.Type = 6;
            dst.Id = -1;
        }
        return new RaceCmdRelayPass(dst, packet);
    }

    /**
     * Every stage returns this same constant.
     */
    @Override
    public final String getLockerKey() {
        return "AirohaMMI1568";
    }

    /**
     * Each call removes one packet. Only packets that need a response set mIsWaitingResp and start
     * the manager's response timer. Returns null when the queue is empty, for example after
     * surplus pre-poll requests.
     */
    @Override
    public final byte[] getData() {
        gLogger.d(TAG, "getData()");

        RacePacket cmd = mCmdPacketQueue.poll();

        if (cmd != null) {
            if (cmd.isNeedResp()) {
                mIsWaitingResp = true;
                mMmiMgr.startRspTimer();
            }
            return cmd.getRaw();
        } else {
            gLogger.d(TAG, "getData(): cmd is null");
            return null;
        }
    }

    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

}
