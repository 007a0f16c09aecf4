/*
 * Runs one get or set exchange for a single module. The constructor picks the command according to
 * whether a value was given. genRacePackets queues one packet and records it under the stage name.
 * parsePayloadAndCheckCompeted accepts an answer only when both its command and its echoed module
 * match, then marks that packet and passes the status and trailing bytes to the callback.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;

import java.util.Arrays;

/**
 * A module of the app-common exchange: get 0x2C83 [module LE16] answers [6]=status
 * [7..8]=module [9..]=value; set 0x2C82 [module LE16][value] answers [6]=status [7..8]=module.
 * The answer's status and value go to the callback.
 */
public class MmiStageModule extends MmiStage {
    /** Receives the status and the value (empty for a set). */
    public interface OnValue {
        void onValue(byte status, byte[] value);
    }

    private final short mModuleId;
    private final byte[] mValue;
    private final OnValue mOnValue;

    /** A get when value is null, else a set. */
    public MmiStageModule(LorvevelMmiMgr1568 mgr, String name, int moduleId, byte[] value, OnValue onValue) {
        super(mgr);
        TAG = name;
        // Kept as 16 bits, so a larger id loses its upper bits: 0x12345 is sent as 0x2345.
        mModuleId = (short) moduleId;
        mValue = value;
        mOnValue = onValue;
        mRaceId = value == null ? 0x2C83 : 0x2C82;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[2 + (mValue == null ? 0 : mValue.length)];
        // The module id goes out low byte first, so 0x0105 becomes 05 01, followed by the value
        // bytes for a set.
        payload[0] = (byte) (mModuleId & 0xFF);
        payload[1] = (byte) ((mModuleId >> 8) & 0xFF);
        if (mValue != null) System.arraycopy(mValue, 0, payload, 2, mValue.length);
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        // Stored under TAG so that the answer handler can find and mark this same packet.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawData, byte status, int raceType) {
        RacePacket cmd = mCmdPacketMap.get(TAG);
        if (raceId == mRaceId && rawData.length >= 9 && rawData[7] == (byte) (mModuleId & 0xFF) && rawData[8] == (byte) ((mModuleId >> 8) & 0xFF)) {
            cmd.setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.Error);
            // The callback runs for error statuses too. A set's answer ends at index 8, so its
            // value copy is empty.
            mOnValue.onValue(status, Arrays.copyOfRange(rawData, 9, rawData.length));
            return;
        }
        // Reached for another command, for an answer shorter than 9 bytes, or for another module's
        // echo. The packet goes back to NotSend and the stage records failure with status code -1.
        cmd.setPacketStatusEnum(PacketStatusEnum.NotSend);
        mIsRespSuccess = false;
        mStatusCode = -1;
    }
}
