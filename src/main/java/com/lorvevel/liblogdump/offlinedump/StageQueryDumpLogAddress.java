/*
 * Asks the device for the start address and length of one region of a given dump type and forwards
 * them, with that type and region, to notifyUpdateDumpAddrLength. The request payload is built
 * once in the constructor. genRacePackets queues it and keeps it in mCmdPacketMap under TAG for
 * the response handler, which marks it Success or Error.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageQueryDumpLogAddress extends DumpStage {
    String TAG = "StageQueryDumpLogAddress";
    /**
     * Byte 0 is the dump type ordinal and bytes 1 to 4 hold the region. The copy fits only if
     * intToByteArray returns at most four bytes; otherwise arraycopy throws.
     */
    public byte[] payload = new byte[5];
    private int mRegion;
    private DumpTypeEnum mType;

    public StageQueryDumpLogAddress(LorvevelDumpMgr mgr, DumpTypeEnum type, int region) {
        super(mgr);
        mRaceId = 0x1E05;
        mRaceRespType = RacePacket.TYPE_RESPONSE;  // Dump Command Response Type
        mRegion = region;
        mType = type;
        byte[] regionBytes = Converter.intToByteArray(region);
        payload[0] = (byte) type.ordinal();
        System.arraycopy(regionBytes, 0, payload, 1, regionBytes.length);
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId,payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] respPayload, byte status, int length) {
        gLogger.d(TAG, "StageQueryDumpLogAddress resp status: " + status);
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            byte[] startAddress = new byte[4];
            byte[] length1 = new byte[4];
            // The start address is bytes 8 to 11. The length is the three bytes 12 to 14, placed
            // in the low-index slots of a four-byte buffer whose last slot stays zero.
            System.arraycopy(respPayload, 8, startAddress, 0, 4);
            System.arraycopy(respPayload, 12, length1, 0, 3);
            int startAddr = Converter.bytesToInt32(startAddress);
            int len = Converter.bytesToInt32(length1);
            // The length is passed before the start address, matching the parameter order used by
            // the exception-log stage.
            gLorvevelDumpListenerMgr.notifyUpdateDumpAddrLength(len , startAddr, mType, mRegion);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + status);
            respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
