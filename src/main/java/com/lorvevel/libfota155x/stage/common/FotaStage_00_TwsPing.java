/*
 * Pings the recipient given to the constructor and tracks missed replies in a static counter
 * shared by all instances. updateCounter increments the counter and returns the new value, and a
 * first successful reply resets it to zero. The class declares its own static TAG, which hides the
 * inherited one. That static TAG is the key used for the packet map in both genRacePackets and the
 * parser.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

// RaceId is 0x1C1B
public class FotaStage_00_TwsPing extends FotaStage {

    private static final String TAG = "FotaStageTwsPing";
    private byte mRecipient = AgentPartnerEnum.AGENT.getId();

    /**
     * Static and atomic, so one count is shared by every ping stage and can be updated from
     * different threads.
     */
    public static AtomicInteger mCounterOfNoResp = new AtomicInteger(0); //default=0

    public FotaStage_00_TwsPing(LorvevelRaceOtaMgr otaMgr, byte recipient) {
        super(otaMgr);

        mRaceId = 0x1C1B;

        mRecipient = recipient;
        mRaceRespType = RacePacket.TYPE_INDICATION;
    }

    @Override
    public final void genRacePackets() {
        // Base-class packet generation runs first, then one ping packet is added after it.
        super.genRacePackets();
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, 0x1C1B);
        //Add ping payload packet
        ByteArrayOutputStream fps = new ByteArrayOutputStream();
        // The payload is two bytes: a constant 0x01 followed by the recipient id.
        fps.write(0x01);
        fps.write(mRecipient);
        packet.setPayload(fps.toByteArray());

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int racePacketLength) {

        gLogger.d(TAG, "RACE_FOTA_PING resp status: " + statusCode);

        // A non-zero status returns without touching either the packet status or the counter.
        if(statusCode != 0)
            return;

        RacePacket respRacePacket = mCmdPacketMap.get(TAG);

        // Only the first successful reply for this packet resets the counter; later replies find
        // it already marked Success and do nothing.
        if(respRacePacket.getPacketStatusEnum() != PacketStatusEnum.Success) {
            resetCounter();
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        }
    }

    public static void resetCounter() {
        mCounterOfNoResp.set(0);
    }

    public static int updateCounter() {
        // Returns the new count; for example, three calls since the last reset return 3.
        return mCounterOfNoResp.addAndGet(1);
    }

}
