/*
 * Reads a fixed NV key through the base class's read-NV-key packet builder. When the reply is long
 * enough, it decodes a 20-byte ASCII model name and pushes it to the app listener. On that path it
 * also sets mIsRespSuccess and mStatusCode itself, besides marking the stored packet Success; a
 * short reply marks it NotSend.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class FotaStage_00_GetModelName extends FotaStage {

    private int mNvKeyID = 0xF500;

    public FotaStage_00_GetModelName(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "00_GetModelName";

        mFotaStageIndex = FotaStageEnum.GetModelName;
    }

    @Override
    public final void genRacePackets() {
        // The key id is narrowed to a short and turned into two bytes by Converter, in whatever
        // order shortToBytes produces.
        byte id[] = Converter.shortToBytes((short)mNvKeyID);
        RacePacket packet = genReadNvKeyPacket(id);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte nvKeyStstus, int racePacketLength) {

        // The length is built from payload bytes 3 and 2, passed to bytesToShort in that order.
        short totalLength = Converter.bytesToShort(payload[3], payload[2]);

        gLogger.d(TAG, "resp length: " + totalLength);

        RacePacket respRacePacket = mCmdPacketMap.get(TAG);

        // Only a length above 40 counts as a valid name record; the status byte passed in is never
        // consulted.
        if(totalLength > 40) {
            byte[] modelNameByte = Arrays.copyOfRange(payload, 8, 8 + 20);
            // model name is read from payload bytes 28..47
            String modelName = Converter.hexToAsciiString(Arrays.copyOfRange(payload, 28, 28 + 20));
            gLorvevelFotaListenerMgr.notifyModelName(modelName);
            mIsRespSuccess = true;
            mStatusCode = 0;
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        }
        else {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
