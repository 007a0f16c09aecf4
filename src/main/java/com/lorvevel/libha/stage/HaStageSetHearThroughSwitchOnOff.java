/*
 * Sends an on/off flag for the hear-through switch as config type 4097 and checks the device's
 * reply. The constructor stores the flag, and genRacePackets queues a four-byte command and files
 * it in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted then looks that packet up, marks it
 * Success or NotSend, and on success reports to the listener manager.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetHearThroughSwitchOnOff extends HaStage {
    /**
     * 4097 is 0x1001, so both config-type bytes are nonzero, and the reply check compares each of
     * them.
     */
    final short CONFIG_TYPE = 4097;
    private byte mType = 0x01;

    private byte mOnOff;
    public HaStageSetHearThroughSwitchOnOff(LorvevelHaMgr aLorvevelHaMgr, int onOff){
        super(aLorvevelHaMgr);

        TAG = "HaStageSetHearThroughSwitchOnOff";
        mRaceId = 11399;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        // Only the low byte is kept: 1 is sent as 0x01, and 256 would be sent as 0x00.
        mOnOff = (byte)onOff;
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);

        // The byte order here is type byte, the two config-type bytes in Converter's order, then
        // the flag.
        byte[] payload = {mType, type[0], type[1], mOnOff};

        RacePacket raceCmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(raceCmdPacket);
        mCmdPacketMap.put(TAG, raceCmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        // The packet is looked up by TAG, so genRacePackets must have run on this instance first;
        // otherwise this is null.
        RacePacket raceRespPacket = mCmdPacketMap.get(TAG);

        byte[] type = Converter.shortToBytes(CONFIG_TYPE);

        // The reply must echo the type at index 7 and both config-type bytes at 8 and 9, in the
        // order sent, so it needs at least ten bytes.
        if(raceId == mRaceId
                && payload.length >= 10
                && payload[7] == 0x01
                && payload[8] == type[0]
                && payload[9] == type[1]){
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // Report Event
            gLorvevelHaListenerMgr.notifyHearThroughSwitch(payload[6], mOnOff);
        } else {
            // Any mismatch, including a short reply, sets status -1 and marks the stored command
            // NotSend.
            mIsRespSuccess = false;
            mStatusCode = -1;
            raceRespPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
