/*
 * Sends command 0x1101 with a two-byte parameter chosen by the follower flag and forwards the
 * response status to the listener. genRacePackets picks the first byte, queues the packet and
 * stores it under TAG. parsePayloadAndCheckCompeted reads the status from payload byte 6.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

public class MmiStageSetShareMode extends MmiStage {

    boolean mIsFollower;

    public MmiStageSetShareMode(LorvevelMmiMgr aLorvevelMmiMgr, boolean isFollower) {
        super(aLorvevelMmiMgr);
        TAG = MmiStageSetShareMode.class.getSimpleName();
        mIsFollower = isFollower;
        mRaceId = 0x1101;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // A follower sends {0xB6, 0x00} and any other role sends {0xB5, 0x00};
        // ByteArrayOutputStream.write keeps only the low eight bits of each int.
        if(mIsFollower){
            os.write(0xB6);
            os.write(0x00);
        }else{
            os.write(0xB5);
            os.write(0x00);
        }

        byte[] params = os.toByteArray();
        RacePacket racePkt = new RacePacket(RacePacket.TYPE_CMD, mRaceId, params);
        mCmdPacketQueue.offer(racePkt);
        mCmdPacketMap.put(TAG, racePkt);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceId, byte[] aPayload, byte aStatusCode, int aRaceType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(aPayload));
        // Other ids return before the status is read.
        if (aRaceId != mRaceId) return;

        RacePacket racePkt = mCmdPacketMap.get(TAG);

        int respStatusIdx = 6;
        byte status = aPayload[respStatusIdx];

        // The listener gets the status in both branches, but only a zero status marks the packet
        // Success; a nonzero one leaves the packet status as it was.
        if(status == 0){
            gLorvevelMmiListenerMgr.notifySetShareModeStatus(status);
            racePkt.setPacketStatusEnum(PacketStatusEnum.Success);
        }else{
            gLorvevelMmiListenerMgr.notifySetShareModeStatus(status);
        }

    }
}
