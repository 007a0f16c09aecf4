/*
 * Sends a one-byte integrity-check command carrying the OTA manager's storage type and records
 * whether the device accepted it. The packet is queued and kept under TAG so the parser can mark
 * it Success on a zero status or NotSend otherwise.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

// RaceId is 0x1C01
public class FotaStage_00_CheckIntegrity extends FotaStage {


    public FotaStage_00_CheckIntegrity(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "00_CheckIntegrity";
        mRaceId = 0x1C01;

        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mFotaStageIndex = FotaStageEnum.CheckIntegrity;
    }

    @Override
    public final void genRacePackets() {
        byte params[] = {
                (byte)mOtaMgr.getFotaStorageType(),
        };

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, params);

        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int racePacketLength) {

        gLogger.d(TAG, "resp status: " + statusCode);

        RacePacket respRacePacket = mCmdPacketMap.get(TAG);

        if(statusCode == 0) {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            // On success, payload byte 7 is read as the reported storage type and only logged; it
            // is not compared with the value that was sent.
            byte storageType = payload[7];
            gLogger.d(TAG, "storageType:" + storageType);
        }
        else
        {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
