package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

import java.util.Arrays;

/**
 * One RACE command of the MMI manager whose answer (type 0x5B unless given) is handed to a
 * callback as (status, bytes from the given offset). Optionally sent to the partner through relay.
 */
public class MmiStageRace extends MmiStage {
    /** Receives the answer's status and data. */
    public interface OnResp {
        void onResp(byte status, byte[] data);
    }

    private final byte[] mPayload;
    private final int mDataOffset;
    private final OnResp mOnResp;

    public MmiStageRace(LorvevelMmiMgr mgr, String name, int raceId, byte[] payload, int dataOffset, boolean relay, OnResp onResp) {
        super(mgr);
        TAG = name;
        mPayload = payload;
        mDataOffset = dataOffset;
        mOnResp = onResp;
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

    /** The answer comes as this frame type instead of 0x5B. */
    public final MmiStageRace respType(byte type) {
        if (mIsRelay) mRelayRaceRespType = type;
        else mRaceRespType = type;
        return this;
    }

    @Override
    protected void genRacePackets() {
        RacePacket packet = new RacePacket((byte) 0x5A, mIsRelay ? mRelayRaceId : mRaceId, mPayload);
        placeCmd(mIsRelay ? createWrappedRelayPacket(packet) : packet);
    }

    @Override
    protected void parsePayloadAndCheckCompeted(int raceId, byte[] rawData, byte status, int raceType) {
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        byte[] data = rawData.length > mDataOffset ? Arrays.copyOfRange(rawData, mDataOffset, rawData.length) : new byte[0];
        mOnResp.onResp(status, data);
        mStatusCode = 0;
    }
}
