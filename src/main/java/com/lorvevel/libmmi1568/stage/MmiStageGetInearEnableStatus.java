/*
 * Queries the in-ear detection enable setting with race id 0x2C83 and module id 0x0002, sent low
 * byte first. The reply's single enable byte is forwarded to notifyIrOnOff. Only replies of 10 or
 * more bytes that echo 0x02, 0x00 at indices 7–8 are parsed. Status 0 gives Success plus the
 * notification; a nonzero status leaves the packet NotSend so it can be re-queued. A reply that
 * does not match also leaves NotSend and sets mStatusCode to -1, which makes handleResp count the
 * reply as unsuccessful.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageGetInearEnableStatus extends MmiStage{
    short MODULE_ID = 0x0002;

    public MmiStageGetInearEnableStatus(LorvevelMmiMgr1568 mgr) {
        super(mgr);
        TAG = "MmiStageGetInearEnableStatus";

        mRaceId = 0x2C83;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payloadByte = new byte[2];

        payloadByte[0] = (byte) (MODULE_ID & 0xFF);
        payloadByte[1] = (byte) ((MODULE_ID >> 8) & 0xFF);

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payloadByte);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);

    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawData, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(rawData));
        //Race[type,length, id, status_code,  ModuleID(2), EnableOrNot]

        RacePacket cmd = mCmdPacketMap.get(TAG);

        // A short reply or a different module id falls through to the failure path below rather
        // than reading index 9.
        if ((raceId == mRaceId) && (rawData.length >= 10)) {
            if ((rawData[7] == (byte) (MODULE_ID & 0xFF)) && (rawData[8] == (byte) ((MODULE_ID >> 8) & 0xFF))) {
                if (status == 0x00) {
                    cmd.setPacketStatusEnum(PacketStatusEnum.Success);

                    byte enableOrNot = rawData[9];
                    gLorvevelMmiListenerMgr.notifyIrOnOff(enableOrNot);
                } else {
                    cmd.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
                return;
            }
        }
        cmd.setPacketStatusEnum(PacketStatusEnum.NotSend);
        mIsRespSuccess = false;
        mStatusCode = -1;

    }
}
