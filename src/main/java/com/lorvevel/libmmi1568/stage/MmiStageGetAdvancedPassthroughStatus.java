/*
 * Queries one device setting by sending race id 0x2C83 with the little-endian module id 0x0008 as
 * its only payload. The single enable byte from a matching reply is reported to the listener
 * manager. A reply counts only if it is at least 10 bytes and echoes the module id at indices 7–8.
 * Then status 0 marks the packet Success and notifies, while any other status marks it NotSend, so
 * isRetryUpToLimit re-queues it. A reply that does not match also marks it NotSend and forces
 * mStatusCode to -1, so handleResp reports failure.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageGetAdvancedPassthroughStatus extends MmiStage{

    short MODULE_ID = 0x0008;

    public MmiStageGetAdvancedPassthroughStatus(LorvevelMmiMgr1568 mgr) {
        super(mgr);
        TAG = "MmiStageGetAdvancedPassthroughStatus";

        mRaceId = 0x2C83;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payloadByte = new byte[2];

        // Low byte first: 0x0008 becomes {0x08, 0x00}, the order the reply is checked against at
        // indices 7 and 8.
        payloadByte[0] = (byte) (MODULE_ID & 0xFF);
        payloadByte[1] = (byte) ((MODULE_ID >> 8) & 0xFF);

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payloadByte);

        mCmdPacketQueue.offer(packet);
        // Keyed by TAG so the parser can find this packet again and update its status.
        mCmdPacketMap.put(TAG, packet);

    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawData, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(rawData));
        // race[type,length,id,statusCode, module_id(2), advanced_enable]
        RacePacket cmd = mCmdPacketMap.get(TAG);

        if ((raceId == mRaceId) && (rawData.length >= 10)) {
            if ((rawData[7] == (byte) (MODULE_ID & 0xFF)) && (rawData[8] == (byte) ((MODULE_ID >> 8) & 0xFF))) {
                if (status == 0x00) {
                    cmd.setPacketStatusEnum(PacketStatusEnum.Success);

                    byte advancedEnable = rawData[9];

                    gLorvevelMmiListenerMgr.notifyAdvancedPassthroughOnOff(advancedEnable);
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
