/*
 * Single-command stage that sends race id 0xE0B with a one-byte payload. It marks its packet
 * Success on a zero status and Error otherwise. It keeps the base defaults of no retries and no
 * stop-on-fail.
 */
package com.lorvevel.liblogdump.twomicdump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageTwoMicDump extends DumpStage {
    /**
     * Set by the caller before start(); it holds one zero byte until then.
     */
    public byte[] payload = new byte[1];

    public StageTwoMicDump(LorvevelDumpMgr dumpMgr) {
        super(dumpMgr);
        mRaceId = 0xE0B;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);

        mCmdPacketQueue.offer(packet);
        // Keyed by the inherited TAG, which is the runtime simple class name, so regeneration
        // replaces the earlier packet.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "RACE_AIRDUMP_ONOFF resp status: " + status);

        RacePacket packet = mCmdPacketMap.get(TAG);

        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
