/*
 * Queries the LE link status. When the reply lists at least one link, it stores the first peer's
 * address and address type in the OTA manager for use by later stages. The command carries no
 * payload, and the reply is expected as an indication.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Arrays;

// RaceId is 0x0CD2
public class FotaStage_00_GetLeLinkStatus extends FotaStage {

    public FotaStage_00_GetLeLinkStatus(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);

        TAG = "00_GetLeLinkStatus";
        mRaceId = 0x0CD2;

        mRaceRespType = RacePacket.TYPE_INDICATION;
        mFotaStageIndex = FotaStageEnum.GetLeLinkStatus;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int racePacketLength) {

        gLogger.d(TAG, "resp status: " + statusCode);

        // A payload shorter than 7 bytes returns before the packet status is touched.
        if(payload.length < 7)
            return;

        RacePacket respRacePacket = mCmdPacketMap.get(TAG);

        if(statusCode == 0) {
            //need to check num_of_links > 0

            byte numOfLinks = payload[7];

            // With zero links, the packet is marked neither Success nor NotSend, so its status
            // stays as it was.
            if(numOfLinks > 0) {
                // Bytes 8 to 13 form the six-byte peer address (the end index of copyOfRange is
                // exclusive), and byte 14 is its address type.
                byte[] peerAddr = Arrays.copyOfRange(payload, 8, 14);
                byte addType = payload[14];
                mOtaMgr.setSmartPhoneBleInfo(peerAddr, addType);
                respRacePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            }
        } else {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
