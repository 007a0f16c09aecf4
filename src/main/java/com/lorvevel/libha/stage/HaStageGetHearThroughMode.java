package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

/**
 * Get the Hear Through(HT) mode status of HA from the local(Agent) or the peer(Partner).
 */
public class HaStageGetHearThroughMode extends HaStage {

    /**
     * Config type id of HT mode.
     */
    final short CONFIG_TYPE = 0x1002;

    /**
     * Type that should be queried from local or peer side.
     */
    private byte mType = 0x02;

    /**
     * Create HaStageGetHearThroughMode instance.
     *
     * @param haiMgr Instance of the HA Manager for scheduling all stages.
     */
    public HaStageGetHearThroughMode(LorvevelHaMgr haiMgr) {
        super(haiMgr);
        super.TAG = HaStageGetHearThroughMode.class.getSimpleName();
        super.mRaceId = 11399;
        super.mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] configType = Converter.shortToBytes(CONFIG_TYPE);

        byte[] payload = new byte[3];
        payload[0] = mType;
        payload[1] = configType[0];
        payload[2] = configType[1];

        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);

        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] resp, byte status, int type) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(resp));

        RacePacket mGetHearThroughModeCmdPaccket = mCmdPacketMap.get(TAG);
        byte[] configType = Converter.shortToBytes(CONFIG_TYPE);

        // The echoed type and config-type bytes at offsets 7 to 9 must match the request, and at
        // least 15 bytes must be present.
        if (raceId != mRaceId || resp.length < 15
                || resp[7] != mType || resp[8] != configType[0] || resp[9] != configType[1]) {
            super.mIsRespSuccess = false;
            super.mStatusCode = (byte) 0xFF;
            mGetHearThroughModeCmdPaccket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        mGetHearThroughModeCmdPaccket.setPacketStatusEnum(PacketStatusEnum.Success);

        super.mIsRespSuccess = true;
        super.mStatusCode = 0;

        // Passes byte 6 and byte 10 (the mode) of the response to the listener.
        super.gLorvevelHaListenerMgr.notifyHearThroughMode(resp[6], resp[10]);
    }
}
