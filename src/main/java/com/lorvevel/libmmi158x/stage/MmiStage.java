package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiListenerMgr;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

import java.util.Arrays;

/**
 * Base of the 158x MMI stages (locker key "AirohaMMI158x"). The plain stages send one command,
 * to the agent or through relay to the partner, and hand the answer's status and data (from the
 * given offset of the answer frame) to onResp.
 */
public abstract class MmiStage extends RaceStage implements ILorvevelMmiStage {
    public static boolean gIsAgentRight = false;

    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;
    protected LorvevelMmiMgr158x mMmiMgr;
    private int mInnerRaceId;
    private byte[] mPayload;
    private int mDataOffset;

    public MmiStage(LorvevelMmiMgr158x mgr) {
        mMmiMgr = mgr;
        gLorvevelMmiListenerMgr = mgr.gLorvevelMmiListenerMgr;
    }

    /** A one-command stage: raceId with payload, answered by 0x5B; relay wraps it for the partner. */
    protected MmiStage(LorvevelMmiMgr158x mgr, int raceId, byte[] payload, int dataOffset, boolean relay) {
        this(mgr);
        mInnerRaceId = raceId;
        mPayload = payload;
        mDataOffset = dataOffset;
        if (relay) {
            mIsRelay = true;
            mRaceId = 0x0D01;
            mRaceRespType = 0x5D;
            mRelayRaceId = raceId;
            mRelayRaceRespType = 0x5B;
        } else {
            mRaceId = raceId;
            mRaceRespType = 0x5B;
        }
    }

    /** The side this stage addresses. */
    protected final byte side() {
        return (byte) (mIsRelay ? 1 : 0);
    }

    protected final LorvevelMmiListener158x listeners() {
        return gLorvevelMmiListenerMgr.all();
    }

    /** The answer of a one-command stage. */
    protected void onResp(byte status, byte[] data) {
    }

    @Override
    protected void genRacePackets() {
        if (mPayload == null) return;
        RacePacket packet = new RacePacket((byte) 0x5A, mInnerRaceId, mPayload);
        placeCmd(mIsRelay ? createWrappedRelayPacket(packet) : packet);
    }

    @Override
    protected void parsePayloadAndCheckCompeted(int raceId, byte[] rawData, byte status, int raceType) {
        if (mPayload == null) return;
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        onResp(status, rawData.length > mDataOffset ? Arrays.copyOfRange(rawData, mDataOffset, rawData.length) : new byte[0]);
        mStatusCode = 0;
    }

    @Override
    protected final AbstractHost getStageHost() {
        return mMmiMgr.getHost();
    }

    @Override
    protected final void startStageRspTimer() {
        mMmiMgr.startRspTimer();
    }

    @Override
    protected final Dst getStageAwsPeerDst() {
        return mMmiMgr.getAwsPeerDst();
    }

    @Override
    public final String getLockerKey() {
        return "AirohaMMI158x";
    }
}
