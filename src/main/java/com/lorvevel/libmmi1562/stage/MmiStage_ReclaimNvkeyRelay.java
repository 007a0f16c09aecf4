/*
 * Sends a relayed 0x0A03 command whose payload is a reclaim size, with 0x0D01 indication recorded
 * as the outer response and 0x0A03 response as the relayed one. Both constructors go through init,
 * and the three-argument one also sets mMaxRetry. genRacePackets builds the inner packet and
 * passes it to placeCmd, which wraps it and queues the wrapper under TAG.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStage_ReclaimNvkeyRelay extends MmiStage {

    /**
     * Held as a short and converted with Converter.shortToBytes, so the size must fit in 16 bits.
     */
    private short mReclaimSize;

    public MmiStage_ReclaimNvkeyRelay(LorvevelMmiMgr aLorvevelMmiMgr, short reclaimSize, int maxRetry) {
        super(aLorvevelMmiMgr);
        init(reclaimSize);
        // Assigned after init, so it replaces whatever value mMaxRetry held before.
        this.mMaxRetry = maxRetry;
    }

    public MmiStage_ReclaimNvkeyRelay(LorvevelMmiMgr aLorvevelMmiMgr, short reclaimSize) {
        super(aLorvevelMmiMgr);
        init(reclaimSize);
    }

    /**
     * Setup shared by both constructors; it also sets mFlagStopWhenFail and mIsRelay to true.
     */
    final void init(short reclaimSize) {
        mRaceId = 0x0D01;
        mRaceRespType = RacePacket.TYPE_INDICATION;

        mRelayRaceId = 0x0A03;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;

        mReclaimSize = reclaimSize;

        mFlagStopWhenFail = true;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {

        byte[] value = Converter.shortToBytes(mReclaimSize);
        RacePacket racePkt = new RacePacket(RacePacket.TYPE_CMD, 0x0A03);
        racePkt.setPayload(value);
        placeCmd(racePkt);
    }

    /**
     * Overridden so that any packet placed through this stage is wrapped for relay before
     * queueing; the unwrapped packet is never stored.
     */
    @Override
    public final void placeCmd(RacePacket aRacePkt) {
        RacePacket racePkt = createWrappedRelayPacket(aRacePkt);

        mCmdPacketQueue.offer(racePkt);
        mCmdPacketMap.put(TAG, racePkt);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceId, byte[] aPayload, byte aStatusCode, int aRaceType) {
        gLogger.d(TAG, "RACE_NVKEY_RECLAIM resp status: " + aStatusCode);
        // Every call is handled regardless of aRaceId.
        RacePacket racePkt = mCmdPacketMap.get(TAG);
        // A zero status is treated as Success and a nonzero status as NotSend.
        if(aStatusCode == 0){
            racePkt.setPacketStatusEnum(PacketStatusEnum.Success);
            mStatusCode = 0;
        }else{
            racePkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
