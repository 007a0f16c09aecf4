/*
 * One ANC request and its answers. The constructor picks plain or relayed RACE ids and how many
 * answer parts to wait for. genRacePackets builds [sub][data] and places it, wrapped for the
 * partner when relayed. Each answer for the same sub goes to the callback until the part count
 * reaches zero.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.liblinker.host.AbstractHost;

import java.util.Arrays;

/**
 * One request of the ANC exchange 0x0E06: [sub][data], answered 0x5B [6]=status [7]=sub
 * [8..]=data; some requests get further 0x5D 0x0E06 parts with the same layout, counted by
 * parts. With relay the request goes to the partner inside 0x0D01, and so do its answers.
 */
public class AncStage extends RaceStage {
    /** Receives each answer part: its status and data. */
    public interface OnResp {
        void onResp(byte status, byte[] data);
    }

    private final LorvevelAncMgr mMgr;
    private final byte mSub;
    private final byte[] mData;
    private final OnResp mOnResp;
    /**
     * Counts down with each accepted answer; the stage keeps receiving while it is above zero.
     */
    private int mPartsLeft;

    public AncStage(LorvevelAncMgr mgr, String name, int sub, byte[] data, boolean relay, int parts, OnResp onResp) {
        mMgr = mgr;
        TAG = name;
        mSub = (byte) sub;
        mData = data;
        mOnResp = onResp;
        mPartsLeft = parts;
        int raceId = LorvevelAncMgr.RACE_ANC;
        // A relayed stage is answered by an outer 0x0D01 indication carrying the inner 0x0E06
        // response.
        if (relay) {
            mIsRelay = true;
            mRaceId = 0x0D01;
            mRaceRespType = RacePacket.TYPE_INDICATION;
            mRelayRaceId = raceId;
            mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        } else {
            mRaceId = raceId;
            mRaceRespType = RacePacket.TYPE_RESPONSE;
        }
        // Multi-part stages set 0x5D as the status response type, the type their further parts
        // arrive with.
        if (parts > 1) mRaceStatusRespType = 0x5D;
    }

    @Override
    protected AbstractHost getStageHost() { return mMgr.getHost(); }
    @Override
    protected void startStageRspTimer() { mMgr.startRspTimer(); }
    @Override
    protected Dst getStageAwsPeerDst() { return mMgr.getAwsPeerDst(); }
    @Override
    public String getLockerKey() { return LorvevelAncMgr.LOCKER_KEY; }

    @Override
    protected void genRacePackets() {
        byte[] payload = new byte[1 + mData.length];
        payload[0] = mSub;
        // Sub 0x11 with data {1} gives the payload {0x11, 0x01}.
        System.arraycopy(mData, 0, payload, 1, mData.length);
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, LorvevelAncMgr.RACE_ANC, payload);
        // The relay wrapper addresses the partner; otherwise the agent gets the packet as it is.
        placeCmd(mIsRelay ? createWrappedRelayPacket(packet) : packet);
    }

    @Override
    protected void parsePayloadAndCheckCompeted(int raceId, byte[] rawData, byte status, int raceType) {
        // An answer too short to hold the sub byte, or meant for another sub, sets the status to
        // -1 and skips both the callback and the part count.
        if (rawData.length < 8 || rawData[7] != mSub) {
            mStatusCode = -1;
            return;
        }
        // The callback gets everything after the sub byte, which may be empty.
        mOnResp.onResp(status, Arrays.copyOfRange(rawData, 8, rawData.length));
        // With parts=3, the first two answers keep the stage receiving and the third ends it.
        is_continue_receiving_next_package = --mPartsLeft > 0;
        // Marks the command packet kept under the stage name as successful, for every accepted
        // part.
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        mStatusCode = 0;
    }
}
