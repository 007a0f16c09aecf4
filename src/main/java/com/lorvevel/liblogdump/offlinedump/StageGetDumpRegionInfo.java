/*
 * Asks the device for the bounds of the dump region for one log type and reports them through
 * notifyOfflineLogRegion. genRacePackets queues a single command carrying the type and keeps it in
 * mCmdPacketMap under TAG. The response handler looks the packet up by that same key to mark it
 * Success or Error.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageGetDumpRegionInfo extends DumpStage {
    String TAG = "StageGetDumpRegionInfo";
    /**
     * Holds one byte, the ordinal of the dump type, so the value sent follows the declaration
     * order of DumpTypeEnum; reordering that enum changes what the device receives.
     */
    public byte[] payload = new byte[1];
    private DumpTypeEnum mType;

    public StageGetDumpRegionInfo(LorvevelDumpMgr mgr, DumpTypeEnum type) {
        super(mgr);
        mRaceId = 0x1E04;
        mRaceRespType = RacePacket.TYPE_RESPONSE;  // Dump Command Response Type
        payload[0] = (byte) type.ordinal();
        mType = type;
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId,payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] respPayload, byte status, int length) {
        gLogger.d(TAG, "StageGetDumpRegionInfo resp status: " + status);
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            byte[] startAddress = new byte[4];
            byte[] endAddress = new byte[4];
            // The start address is read from bytes 8 to 11 and the end address from bytes 12 to
            // 15, so a success payload shorter than 16 bytes makes arraycopy throw.
            System.arraycopy(respPayload, 8, startAddress, 0, 4);
            System.arraycopy(respPayload, 12, endAddress, 0, 4);
            int startAddr = Converter.bytesToInt32(startAddress);
            int endAddr = Converter.bytesToInt32(endAddress);
            gLorvevelDumpListenerMgr.notifyOfflineLogRegion(startAddr, endAddr, mType);

        } else {
            // On failure the listener gets the dump type's string form as the message.
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "" + mType);
            respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
