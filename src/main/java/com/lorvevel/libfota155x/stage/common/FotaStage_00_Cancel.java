/*
 * Builds and handles the cancel command of the update flow. The constructor fixes the command id,
 * the reply type, the stage index and a 3000 ms reply timeout. genRacePackets queues one command
 * packet and also stores it under TAG, and the parser reads that same packet back by TAG to record
 * the outcome. A zero status marks it Success, clears the global started flag and reports a user
 * cancellation to the app listener; any other status marks it NotSend.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

// RaceId is 0x1C03
public class FotaStage_00_Cancel extends FotaStage {
    private boolean mIsTws = false;
    private byte mReason;

    public FotaStage_00_Cancel(LorvevelRaceOtaMgr otaMgr, boolean isTws, byte reason) {
        super(otaMgr);

        TAG = "00_Cancel";
        mRaceId = 0x1C03;

        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mIsTws = isTws;
        mReason = reason;
        mFotaStageIndex = FotaStageEnum.Cancel;
        mRspTimeoutMs = 3000;
    }

    @Override
    public final void genRacePackets() {

        // The target byte is 0x01 by default and becomes 0x03 when the constructor was given isTws
        // true.
        byte targetType = (byte)0x01;

        if(mIsTws)
            targetType = 0X03;

        byte params[] = {
                (byte)0x07,         //Flag
                targetType,   //target type
                mReason             //reason
        };

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, 0x1C03, params);

        mCmdPacketQueue.offer(packet);

        // The parser reads the packet back by this same key, so this entry is where the reply's
        // outcome gets recorded.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int racePacketLength) {

        gLogger.d(TAG, "resp status: " + statusCode);

        RacePacket respRacePacket = mCmdPacketMap.get(TAG);

        if(statusCode == 0) {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            // This flag is static on RacePacket, so clearing it here affects every packet user,
            // not just this stage.
            RacePacket.setIsFotaStarted(false);
            //call back to app
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.USER_CANCELLED);
        }
        else
        {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
