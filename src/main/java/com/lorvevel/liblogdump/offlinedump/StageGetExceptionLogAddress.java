/*
 * Asks the device where the exception log lies and how long it is, then passes both to
 * notifyUpdateDumpAddrLength as an Exception_Log dump with region 1. The single command has no
 * payload. It is queued and kept in mCmdPacketMap under TAG so the response handler can find it
 * and mark it Success or Error.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageGetExceptionLogAddress extends DumpStage {
    String TAG = "StageGetExceptionLogAddress";

    public StageGetExceptionLogAddress(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x1E06;
        mRaceRespType = RacePacket.TYPE_RESPONSE;  // Dump Command Response Type
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] respPayload, byte status, int length) {
        gLogger.d(TAG, "StageGetExceptionLogAddress resp status: " + status);
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            byte[] startAddress = new byte[4];
            byte[] length1 = new byte[4];
            // The start address comes from bytes 7 to 10. The length uses only the three bytes 11
            // to 13, copied into the first three slots of a four-byte buffer whose last slot stays
            // zero before conversion.
            System.arraycopy(respPayload, 7, startAddress, 0, 4);
            System.arraycopy(respPayload, 11, length1, 0, 3);
            int startAddr = Converter.bytesToInt32(startAddress);
            int len = Converter.bytesToInt32(length1);
            gLorvevelDumpListenerMgr.notifyUpdateDumpAddrLength(len, startAddr, DumpTypeEnum.Exception_Log,1);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + status);
            respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
