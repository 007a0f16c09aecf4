/*
 * Sends command 7691 with a three-byte payload: the CPU id, the module id and a packed on/off and
 * level byte. It marks the packet Success or Error from the response status alone; the response
 * payload is not read.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageSetModuleInfo extends DumpStage {
    byte mCpu;
    byte mModuleid;
    byte mOnoff;
    byte mLevel;
    public StageSetModuleInfo(LorvevelDumpMgr dumpMgr, byte cpuid, byte moduleID, byte onoff, byte level) {
        super(dumpMgr);
        mRaceId = 7691;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mCpu = cpuid;
        mModuleid = moduleID;
        mOnoff = onoff;
        mLevel = level;
    }

    @Override
    public final void genRacePackets() {
        // On/off goes in the high nibble and level in the low one, so onoff 1 and level 3 give
        // 0x13. Level must stay within 0–15; larger or negative values set high bits that mix into
        // the on/off nibble.
        byte onoffANDlevel = (byte) (mOnoff << 4 | mLevel);
        byte[] payload = new byte[] {mCpu, mModuleid, onoffANDlevel};
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte status, int payloadLength) {
        gLogger.d(TAG , "RACE_ONLINE_LOG_SET_MODULE_INFO resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);

        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
