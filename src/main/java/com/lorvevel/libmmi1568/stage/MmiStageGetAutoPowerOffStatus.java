/*
 * Queries the auto power-off setting with race id 0x2C83 and module id 0x0001, sent low byte
 * first. It reports a type and time decoded from a matching reply. The reply must be at least 13
 * bytes and echo the module id at indices 7–8. Status 0 marks the packet Success and notifies the
 * listener manager; any other status marks it NotSend for re-queueing. A reply that does not match
 * also marks it NotSend and sets mStatusCode to -1, so handleResp treats it as a failure.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageGetAutoPowerOffStatus extends MmiStage{
    short MODULE_ID = 0x0001;

    public MmiStageGetAutoPowerOffStatus(LorvevelMmiMgr1568 mgr) {
        super(mgr);
        TAG = "MmiStageGetAutoPowerOffStatus";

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
        // race[type,length,id,statusCode, module_id(2), auto_power_off_type, auto_power_off_time]

        RacePacket cmd = mCmdPacketMap.get(TAG);

        if ((raceId == mRaceId) && (rawData.length >= 13)) {
            if ((rawData[7] == (byte) (MODULE_ID & 0xFF)) && (rawData[8] == (byte) ((MODULE_ID >> 8) & 0xFF))) {
                if (status == 0x00) {
                    cmd.setPacketStatusEnum(PacketStatusEnum.Success);

                    // The time is read as unsigned little-endian from bytes 11–12. For example,
                    // 0x2C and 0x01 give 0x012C, which is 300. The type combines bytes 9 and 10 in
                    // the same order.
                    int powerOffType = (int)rawData[9] + (((int)rawData[10]) << 8);
                    int powerOffTime = (int)(rawData[11] & 0xFF) + (((int)rawData[12] << 8) & 0xFF00);

                    // When the type is 0, the listener always receives time 0, whatever bytes
                    // 11–12 hold. The cast passes only the type's low 8 bits.
                    if (powerOffType == 0) {
                        gLorvevelMmiListenerMgr.notifyAutoPowerOffStatus((byte) powerOffType, 0);
                    } else {
                        gLorvevelMmiListenerMgr.notifyAutoPowerOffStatus((byte) powerOffType, powerOffTime);
                    }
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
