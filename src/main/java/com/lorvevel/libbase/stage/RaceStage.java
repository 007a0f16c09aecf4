/*
 * Runs a stage's RACE commands through the host's transmit scheduler and matches incoming answers
 * to them. genRacePackets fills mCmdPacketQueue and mCmdPacketMap. start records the queue size
 * and hands up to four entries to the scheduler, which pulls each frame through getData; getData
 * marks the stage as waiting and starts the owner's response timer. handleResp filters by id and
 * type, unwraps relay answers, then records the status and the count of good answers. A subclass
 * either overrides genRacePackets and parsePayloadAndCheckCompeted, or calls simpleCommand before
 * start to get a one-command stage whose answer reaches onResp.
 */
package com.lorvevel.libbase.stage;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdRelayPass;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Common body of the MMI stages of the chip libraries: genRacePackets fills the command queue,
 * the scheduler takes each packet through getData, handleResp checks the answer's status
 * ([6], or [8] for 0x0900/0x0901; relay answers are unwrapped first) and lets the stage parse it.
 */
public abstract class RaceStage implements IRaceStage, TxScheduler.ITxScheduledData {
    /**
     * Caps how many scheduler entries start makes at once; each entry later draws one packet
     * through getData.
     */
    private static int PRE_POLL_SIZE = 4;

    /**
     * The constructor replaces this with the runtime class name. placeCmd also uses it as the map
     * key, so the map holds at most one packet per stage when placeCmd is the only writer.
     */
    protected String TAG = "RaceStage";
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private boolean mIsStopped = false;
    protected boolean mIsErrorOccurred = false;
    protected boolean mFlagStopWhenFail = false;
    /**
     * With mMaxRetry at 0, the first doRetry call raises mRetryCount to 1, which is above 0, and
     * returns false, so a stage retries only if a subclass raises this.
     */
    protected int mMaxRetry = 0;
    protected int mRetryCount = 0;
    /**
     * Stays -1 until an answer is accepted; 0 means success.
     */
    protected byte mStatusCode = -1;
    protected int mRaceId = 0;
    protected byte mRaceRespType = RacePacket.TYPE_RESPONSE;
    /** A second answer type of the command (a status before the data, or further parts); 0 when none. */
    protected byte mRaceStatusRespType = 0;
    /**
     * handleResp resets this on every accepted answer. A subclass sets it while parsing to keep
     * the manager waiting for another part, and the manager restarts the timer for that part.
     */
    protected boolean is_continue_receiving_next_package = false;
    private int mInitQueueSize = 0;
    private int mCompletedTaskCount = 0;
    protected String mStrErrorReason = "Unknown";
    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High;
    /**
     * Set by getData when a packet that expects an answer goes out. The manager ignores answers
     * while it is false.
     */
    private volatile boolean mIsWaitingResp = false;
    protected boolean mIsCustomizedStage = false;
    protected boolean mIsRelay = false;
    /**
     * These two are used only when mIsRelay is set: they are the id and answer type that the inner
     * frame must carry.
     */
    protected int mRelayRaceId = 0x0D01;
    protected byte mRelayRaceRespType = RacePacket.TYPE_INDICATION;
    protected Queue<RacePacket> mCmdPacketQueue = new ConcurrentLinkedQueue<>();
    /**
     * The entry is keyed by TAG through placeCmd, so each placeCmd replaces the previous entry.
     * isCompleted and isRetryUpToLimit walk this map, not the queue.
     */
    protected Map<String, RacePacket> mCmdPacketMap = new LinkedHashMap<>();
    protected volatile boolean mIsRespSuccess;
    private int mSimpleRaceId;
    private byte[] mSimplePayload;
    private int mSimpleDataOffset;
    private int mSimpleRequiredLength;

    protected RaceStage() {
        TAG = getClass().getSimpleName();
    }

    protected abstract AbstractHost getStageHost();
    protected abstract void startStageRspTimer();
    protected abstract Dst getStageAwsPeerDst();

    /**
     * Makes this a one-command stage: raceId with payload, answered by 0x5B (relay wraps it for
     * the partner); the answer's status and its bytes from dataOffset go to onResp.
     */
    protected final void simpleCommand(int raceId, byte[] payload, int dataOffset, boolean relay) {
        mSimpleRaceId = raceId;
        mSimplePayload = payload;
        mSimpleDataOffset = dataOffset;
        // For example, simpleCommand(0x0CD6, p, 7, true) makes the stage expect an outer 0x0D01
        // answer of type 0x5D whose inner frame is 0x0CD6 of type 0x5B. Call this before start,
        // because genRacePackets reads these fields.
        if (relay) {
            mIsRelay = true;
            mRaceId = 0x0D01;
            mRaceRespType = RacePacket.TYPE_INDICATION;
            mRelayRaceId = raceId;
            mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        } else {
            mIsRelay = false;
            mRaceId = raceId;
            mRaceRespType = RacePacket.TYPE_RESPONSE;
        }
    }

    /**
     * Makes a failed answer, or one with fewer than length data bytes, fail this one-command stage
     * and stop the queue, so that the flow waiting for the answer ends with onStopped.
     */
    public final RaceStage requireData(int length) {
        // Returns this for chaining. A length of 0 or less skips the data check but still makes a
        // failure stop the queue.
        mSimpleRequiredLength = length;
        mFlagStopWhenFail = true;
        return this;
    }

    /** The answer of a one-command stage. */
    protected void onResp(byte status, byte[] data) {
    }

    protected void genRacePackets() {
        // A null payload means this is not a simple stage; unless a subclass overrides this
        // method, nothing is queued and start sends nothing.
        if (mSimplePayload == null) return;
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mSimpleRaceId, mSimplePayload);
        // In relay mode the wrapped packet is the one queued and stored in the map.
        placeCmd(mIsRelay ? createWrappedRelayPacket(packet) : packet);
    }

    protected void parsePayloadAndCheckCompeted(int raceId, byte[] rawData, byte status, int raceRespType) {
        if (mSimplePayload == null) return;
        // In relay mode rawData is already the inner frame, so dataOffset counts from the inner
        // frame's start. For example, offset 7 on a 10-byte answer gives 3 data bytes; an offset
        // at or past the end gives none.
        byte[] data = rawData.length > mSimpleDataOffset ? java.util.Arrays.copyOfRange(rawData, mSimpleDataOffset, rawData.length) : new byte[0];
        // For example, with requireData(2), an answer with status 0 and 1 data byte fails here;
        // onResp is not called and the map entry keeps its status.
        if (mSimpleRequiredLength > 0 && (status != 0 || data.length < mSimpleRequiredLength)) {
            mStrErrorReason = "Response data is invalid";
            // 0xFF is used when the device reported 0 but the data is short, so that handleResp,
            // which reads mStatusCode after this call, sees a failure.
            mStatusCode = status != 0 ? status : (byte) 0xFF;
            return;
        }
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        onResp(status, data);
        // Forcing 0 makes handleResp count this as success even when the device status was
        // non-zero and no data length was required; for example, status 3 still reaches onResp(3,
        // data) and then succeeds.
        mStatusCode = 0;
    }

    /**
     * Also points the stage at 0x0A00 answers of type 0x5B. The payload is the first two bytes of
     * nvKey, which must hold at least two, followed by a requested length of 1000 in two bytes.
     */
    protected final RacePacket genReadNvKeyPacket(byte[] nvKey) {
        mRaceId = 0x0A00;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        byte[] len = Converter.shortToBytes((short) 1000);
        return new RacePacket(RacePacket.TYPE_CMD, mRaceId, new byte[]{nvKey[0], nvKey[1], len[0], len[1]});
    }

    protected final RacePacket createWrappedRelayPacket(RacePacket packet) {
        Dst dst = getStageAwsPeerDst();
        // When no peer is known, a fixed fallback destination of type 6 and id 0xFF is used.
        if (dst == null) {
            dst = new Dst();
            dst.Type = 6;
            dst.Id = -1;
        }
        return new RaceCmdRelayPass(dst, packet);
    }

    protected void placeCmd(RacePacket cmd) {
        // The queue feeds getData, and the map keeps the latest packet for status and retry
        // checks. Once getData drains the queue, the packet is still in the map.
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public final void start() {
        // A stopped stage never creates its packets again.
        if (mIsStopped) return;
        genRacePackets();
        // The total is taken before any packet leaves, so getTotalTaskCount stays fixed while the
        // queue drains.
        mInitQueueSize = mCmdPacketQueue.size();
        prePoolCmdQueue();
    }

    @Override
    public final void pollCmdQueue() {
        // Makes one scheduler entry per call, and each entry later pulls one packet.
        if (!mCmdPacketQueue.isEmpty()) getStageHost().sendToScheduler(this);
    }

    @Override
    public final void prePoolCmdQueue() {
        // For example, 10 queued packets give 4 entries now; the manager sends the rest through
        // pollCmdQueue after each good answer. An empty queue gives no entries.
        int n = Math.min(mCmdPacketQueue.size(), PRE_POLL_SIZE);
        for (int i = 0; i < n; i++) getStageHost().sendToScheduler(this);
    }

    private boolean isOwnType(int raceType) {
        // A second type of 0 means there is none, so only mRaceRespType matches.
        return raceType == mRaceRespType || (mRaceStatusRespType != 0 && raceType == mRaceStatusRespType);
    }

    /** The type of a relayed answer: the relayed command's, or the second answer type. */
    private boolean isOwnRelayType(int raceType) {
        return raceType == mRelayRaceRespType || (mRaceStatusRespType != 0 && raceType == mRaceStatusRespType);
    }

    @Override
    public void handleResp(int raceId, byte[] rawData, int raceType) {
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(rawData));
        // The filter runs before any state is reset, so an unrelated packet keeps the last result.
        if (raceId != mRaceId || !isOwnType(raceType)) return;
        mIsRespSuccess = false;
        is_continue_receiving_next_package = false;
        if (mIsRelay) {
            // From here on, rawData, raceType and raceId describe the inner frame, and the status
            // and data offsets count from its start.
            rawData = RelayRespExtracter.extractRelayRespPacket(rawData);
            raceType = RelayRespExtracter.extractRaceType(rawData);
            raceId = RelayRespExtracter.extractRaceId(rawData);
            // A mismatched inner frame leaves mIsRespSuccess false and mStatusCode unchanged.
            if (!isOwnRelayType(raceType) || raceId != mRelayRaceId) return;
            mStatusCode = RelayRespExtracter.extractStatus(raceId, rawData);
        } else {
            // 0x900 and 0x901 are the same ids as 0x0900 and 0x0901; their status is at [8].
            mStatusCode = (raceId == 0x900 || raceId == 0x901) ? rawData[8] : rawData[6];
        }
        parsePayloadAndCheckCompeted(raceId, rawData, mStatusCode, raceType);
        // parsePayloadAndCheckCompeted may change mStatusCode, so success is read only after it
        // returns.
        mIsRespSuccess = mStatusCode == 0;
        // Counts good answers, not packets, so each good part of a multi-part answer adds one.
        if (mIsRespSuccess) mCompletedTaskCount++;
    }

    @Override
    public boolean isCompleted() {
        // An empty map counts as completed.
        for (RacePacket pkt : mCmdPacketMap.values()) {
            if (pkt.getPacketStatusEnum() != PacketStatusEnum.Success) return false;
        }
        return true;
    }

    @Override
    public final boolean isCmdQueueEmpty() {
        return mCmdPacketQueue.isEmpty();
    }

    @Override
    public final boolean isRetryUpToLimit() {
        // Rebuilds the queue from the map: only NotSend packets are queued again, each with its
        // counter raised, and the first packet already at the limit returns true. For example, a
        // NotSend packet with 2 retries is raised to 3 and queued, and the next call returns true.
        mCmdPacketQueue.clear();
        for (RacePacket pkt : mCmdPacketMap.values()) {
            if (pkt.isRetryUpperLimit()) return true;
            if (pkt.getPacketStatusEnum() == PacketStatusEnum.NotSend) {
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

    @Override
    public boolean isExpectedResp(int raceId, int raceType, byte[] rawData) {
        // Without relay, only the outer id and type are compared.
        if (!mIsRelay) return raceId == mRaceId && isOwnType(raceType);
        // At least 9 bytes are needed to reach the inner frame: the 8 bytes of header and
        // destination plus one. The inner frame needs 6 bytes so that its id at [4..5] can be
        // read.
        if (raceId != mRaceId || raceType != mRaceRespType || rawData.length < 9) return false;
        byte[] inner = RelayRespExtracter.extractRelayRespPacket(rawData);
        return inner.length >= 6 && isOwnRelayType(RelayRespExtracter.extractRaceType(inner))
                && RelayRespExtracter.extractRaceId(inner) == mRelayRaceId;
    }

    @Override
    public final boolean isRespStatusSuccess() { return mIsRespSuccess; }
    @Override
    public final byte getStatus() { return mStatusCode; }
    @Override
    public final boolean isStopped() { return mIsStopped; }
    @Override
    public final int getTotalTaskCount() { return mInitQueueSize; }
    @Override
    public final int getCompletedTaskCount() { return mCompletedTaskCount; }
    @Override
    public final boolean isErrorOccurred() { return mIsErrorOccurred; }
    @Override
    public final String getErrorReason() { return mStrErrorReason; }
    @Override
    public final String getSimpleName() { return TAG; }
    @Override
    public final boolean isWaitingResp() { return mIsWaitingResp; }
    @Override
    public final boolean isStopWhenFail() { return mFlagStopWhenFail; }
    @Override
    public final boolean isCustomizedStage() { return mIsCustomizedStage; }
    @Override
    public final boolean isContinueReceiving() { return is_continue_receiving_next_package; }
    @Override
    public final TxSchedulePriority getPriority() { return mTxSchedulePriority; }

    @Override
    public final void stop() {
        // Clearing the queue makes scheduler entries that are still pending get null from getData.
        mCmdPacketQueue.clear();
        mIsStopped = true;
    }

    @Override
    public final boolean doRetry() {
        // Counts attempts for the whole stage. For example, with mMaxRetry 2, this returns true
        // twice and false on the third call.
        mRetryCount++;
        if (mRetryCount > mMaxRetry) return false;
        // Packets are made again only when the queue is drained, so a simple stage gets a fresh
        // packet.
        if (isCmdQueueEmpty()) genRacePackets();
        // The resend runs later on the main thread rather than inside the caller, which may hold
        // the manager's lock.
        new Handler(Looper.getMainLooper()).post(this::pollCmdQueue);
        return true;
    }

    @Override
    public final byte[] getData() {
        // The scheduler calls this once per entry; it gets null once the queue is drained or the
        // stage is stopped.
        RacePacket cmd = mCmdPacketQueue.poll();
        if (cmd == null) return null;
        // Only a packet of type 0x5A sets the waiting flag and starts the timer; a 0x5C packet
        // goes out with neither.
        if (cmd.isNeedResp()) {
            mIsWaitingResp = true;
            startStageRspTimer();
        }
        return cmd.getRaw();
    }
}
