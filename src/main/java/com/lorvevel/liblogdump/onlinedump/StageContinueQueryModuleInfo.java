/*
 * Sends command 7690 with the single payload byte 0xFF. On a zero status it passes the returned
 * module-info block and a has-next flag to the listener manager. It differs from
 * StageQueryModuleInfo only in that request byte, which is 0x00 there. The command packet is
 * stored under TAG so the response handler can mark it Success or Error.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageContinueQueryModuleInfo extends DumpStage {

    public StageContinueQueryModuleInfo(LorvevelDumpMgr dumpMgr) {
        super(dumpMgr);
        mRaceId = 7690;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[] {(byte)0xFF};
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte status, int payloadLength) {
        gLogger.d(TAG , "RACE_ONLINE_LOG_CONTINUE_QUERY_MODULE_INFO resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(status == 0) {
            // Bytes 2–3 hold a length that is 4 larger than the module-info block. Payloads under
            // 8 bytes give -1, so the check below rejects them.
            int moduleInfoLength = (payload != null && payload.length >= 8)
                    ? Converter.bytesToU16(payload[3], payload[2]) - 4 : -1;
            // Example: a length field of 24 gives 20, which needs a payload of at least 28 bytes;
            // the block is then bytes 8 to 27.
            if (moduleInfoLength < 0 || moduleInfoLength > payload.length - 8) {
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
                return;
            }
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            byte[] moduleInfo = new byte[moduleInfoLength];
            System.arraycopy(payload, 8, moduleInfo, 0, moduleInfo.length);
            // Byte 7 equal to 0xF0 marks that more module info follows.
            boolean hasNext = (payload[7] == (byte) 0xf0);
            this.gLorvevelDumpListenerMgr.notifyUpdateModuleInfo(moduleInfo, hasNext);

        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
