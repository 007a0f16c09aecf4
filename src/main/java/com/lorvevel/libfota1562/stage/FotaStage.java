/*
 * Gives the 1562 FOTA stages their shared link to the manager: the host to send on, the response
 * timer, relay wrapping and progress reports. Sent packets are remembered in order so each answer
 * can mark the oldest one Success or Error. handleResp unwraps relay answers, reads the status,
 * lets the subclass parse and sets the stage's success, which the manager's queue uses to continue
 * or fail. Static command counters are kept per role for the erase and write steps.
 */
package com.lorvevel.libfota1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdRelayPass;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.libfota1562.Lorvevel1562FotaListenerMgr;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libbase.stage.SequentialStage;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.libutils.Converter;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the 1562 FOTA stages. Packets go out one at a time; each answer (of the stage's id and
 * type; relay answers unwrapped to the inner frame) is handed to parsePayloadAndCheckCompeted
 * with its status ([6]), which returns the state of the packet answered.
 */
public abstract class FotaStage extends SequentialStage<RacePacket> implements ILorvevelFotaStage {
    /**
     * The manager unlocks the host scheduler with this key when the queue empties or fails.
     */
    public static final String LOCKER_KEY = "LorvevelFOTA1562";
    /** Set while a commit or reset is under way; the device then drops the link. */
    public static boolean gIsDoingCommit = false;
    /**
     * Indexed by role & 1: role 2 lands in slot 0, while roles 1 and 3 share slot 1.
     */
    private static final int[] sRealEraseCmdCount = new int[2];
    private static final int[] sTotalWriteCmdCount = new int[2];

    protected Lorvevel1562FotaMgr mOtaMgr;
    protected Lorvevel1562FotaListenerMgr gLorvevel1562FotaListenerMgr;
    protected boolean mIsRelay = false;
    protected int mRelayRaceId;
    protected byte mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
    /**
     * Default response timeout of 5000 ms, passed to the manager's timer when a packet is sent.
     */
    protected int mRspTimeoutMS = 5000;
    protected FotaStageEnum mFotaStageIndex = FotaStageEnum.Unknown;
    /**
     * EXCEPTION unless a subclass sets another reason; the manager's failure handling reads it.
     */
    protected FotaErrorEnum mErrorCode = FotaErrorEnum.EXCEPTION;
    /**
     * Stays -1 until an answer is parsed, and a frame of 6 bytes or fewer also leaves it at -1.
     */
    protected byte mStatusCode = -1;
    /**
     * Packets sent and not yet answered, oldest first; answers are assumed to come back in send
     * order.
     */
    private final Queue<RacePacket> mSent = new ConcurrentLinkedQueue<>();
    private int mCompleted = 0;

    public FotaStage(Lorvevel1562FotaMgr mgr) {
        mOtaMgr = mgr;
        gLorvevel1562FotaListenerMgr = mgr.gLorvevel1562FotaListenerMgr;
    }

    public static int getRealEraseCmdCount(int role) {
        return sRealEraseCmdCount[role & 1];
    }

    public static int getTotalWriteCmdCount(int role) {
        return sTotalWriteCmdCount[role & 1];
    }

    /**
     * A negative count leaves that slot unchanged: setCmdCounts(1, -1, 8) sets only the write
     * count of slot 1.
     */
    protected static void setCmdCounts(int role, int erase, int write) {
        if (erase >= 0) sRealEraseCmdCount[role & 1] = erase;
        if (write >= 0) sTotalWriteCmdCount[role & 1] = write;
    }

    @Override
    public void genRacePackets() {
    }

    @Override
    protected final AbstractHost getStageHost() { return mOtaMgr.getHost(); }
    @Override
    protected final void startStageRspTimer() { mOtaMgr.startRspTimer(mRspTimeoutMS); }
    @Override
    protected final void onSent(RacePacket packet) { mSent.add(packet); }

    /**
     * The map key is TAG alone, so placing a second packet replaces the first in the map while
     * both stay queued.
     */
    protected void placeCmd(RacePacket packet) {
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    /** Default: the status decides the packet's state. */
    public PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int length) {
        return updatePacketStatus(status);
    }

    /** Marks the packet now answered Success (status 0) or Error. */
    protected final PacketStatusEnum updatePacketStatus(byte status) {
        // Takes the oldest unanswered packet; with none sent it still returns the status derived
        // from the byte.
        RacePacket packet = mSent.poll();
        PacketStatusEnum s = status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.Error;
        if (packet != null) packet.setPacketStatusEnum(s);
        return s;
    }

    /**
     * Wraps the packet for the partner, using the manager's peer destination or, while none is
     * set, a new Dst with Type 6 and Id -1.
     */
    protected final RacePacket createWrappedRelayPacket(RacePacket packet) {
        Dst dst = mOtaMgr.getAwsPeerDst();
        if (dst == null) {
            dst = new Dst();
            dst.Type = 6;
            dst.Id = -1;
        }
        return new RaceCmdRelayPass(dst, packet);
    }




    @Override
    public final void handleResp(int raceId, byte[] raw, int raceType) {
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(raw));
        // For relay stages the inner frame replaces the outer one, so the status, the parse and
        // the progress all see the partner's answer.
        if (mIsRelay) {
            raw = RelayRespExtracter.extractRelayRespPacket(raw);
            raceId = RelayRespExtracter.extractRaceId(raw);
            raceType = RelayRespExtracter.extractRaceType(raw);
        }
        // Status is byte 6, read signed; a shorter frame gives -1, which counts as Error.
        mStatusCode = raw.length > 6 ? raw[6] : -1;
        PacketStatusEnum s = parsePayloadAndCheckCompeted(raceId, raw, mStatusCode, raw.length);
        // Success needs both a Success parse and no error flagged, for example by a query callback
        // returning false.
        setRespSuccess(s == PacketStatusEnum.Success && !mIsErrorOccurred);
        if (isRespStatusSuccess()) {
            mCompleted++;
            // Only good answers count; the remaining value is the number of packets still queued
            // for sending.
            mOtaMgr.notifyStageProgress(this, getTotalTaskCount(), mCmdPacketQueue.size());
        }
    }

    @Override
    public final boolean isExpectedResp(int raceId, int raceType, byte[] raw) {
        // Both the stage's race id and its answer type must match; for relay stages these are the
        // outer 0x0D01 values.
        if (raceId != mRaceId || raceType != mRaceRespType) return false;
        if (!mIsRelay) return true;
        // Relay frames shorter than 14 bytes are rejected before unwrapping; otherwise the inner
        // id and type must match too.
        if (raw.length < 14) return false;
        byte[] inner = RelayRespExtracter.extractRelayRespPacket(raw);
        return RelayRespExtracter.extractRaceId(inner) == mRelayRaceId && RelayRespExtracter.extractRaceType(inner) == mRelayRaceRespType;
    }

    @Override
    public final byte getStatus() { return mStatusCode; }
    @Override
    public final int getCompletedTaskCount() { return mCompleted; }
    @Override
    public final String getErrorReason() { return mErrorCode.name(); }
    @Override
    public final FotaErrorEnum getErrorCode() { return mErrorCode; }
    @Override
    public final int getRspTimeoutMS() { return mRspTimeoutMS; }
    @Override
    public final String getLockerKey() { return LOCKER_KEY; }
}
