/*
 * Sends one command that turns a user EQ on or off for each side under config type 0x000E, then
 * checks the reply. The constructor packs both switches into one byte and also keeps them as
 * separate 0/1 values. genRacePackets queues the packet and stores it in mCmdPacketMap under TAG.
 * parsePayloadAndCheckCompeted looks it up by that key, so it must be called after genRacePackets.
 * A valid reply marks the packet Success and reports the ear byte with the requested switch
 * states.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetUserEQSwitch extends HaStage {

    final short CONFIG_TYPE = 0x000E;
    private byte mType = 0x01;
    private byte[] mData;
    private byte mLeftOnOff;
    private byte mRightOnOff;

    public HaStageSetUserEQSwitch(LorvevelHaMgr lorvevelHaMgr, boolean isLeftOn, boolean isRightOn) {
        super(lorvevelHaMgr);
        TAG = "HaStageSetUserEQSwitch";

        mRaceId       = (short) 0x2C87;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        // Bit 0 holds the left switch and bit 1 the right. Left on and right off gives 0x01, and
        // both on gives 0x03. Only this packed byte is sent.
        mData = new byte[1];
        mData[0] = 0;
        mData[0] |= (byte) (isLeftOn ? 0x01 : 0x00);
        mData[0] |= (byte) ((isRightOn ? 0x01 : 0x00) << 1);

        // These separate 0/1 copies are used only for the listener callback, not for the payload.
        mLeftOnOff = isLeftOn ? (byte)0x01 : (byte) 0x00;
        mRightOnOff = isRightOn ? (byte)0x01 : (byte) 0x00;
    }

    @Override
    public final void genRacePackets() {
        byte[] configType = Converter.shortToBytes(CONFIG_TYPE);
        byte [] payload = new byte [] {
                mType,
                configType[0],
                configType[1],
                mData[0],
        };

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload) );
        RacePacket packet = mCmdPacketMap.get(TAG);


        // A mismatched race id sets status -1 and marks the stored packet NotSend.
        if (raceId != mRaceId) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // The reply needs at least 9 bytes so index 8 can be read. Byte 7 must match mType and
        // byte 8 must match CONFIG_TYPE.
        if ((payload.length < 9) || (payload[7] != mType) || (payload[8] != CONFIG_TYPE)) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;

        // Byte 6 of the reply is passed on as the ear. The on/off values come from the
        // constructor, not from the reply.
        byte mEar = payload[6];
        gLorvevelHaListenerMgr.notifyHaUserEQSwitch(mEar, mLeftOnOff, mRightOnOff);
    }
}
