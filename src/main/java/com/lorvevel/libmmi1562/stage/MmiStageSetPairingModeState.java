/*
 * Sends command 0x2C86 to enable or disable a setting for module id 3 and reports the result. The
 * constructor turns the boolean into byte 1 or 0, and genRacePackets queues it together with TYPE
 * and MODULE_ID. isExpectedResp filters incoming responses by type, id and echoed fields.
 * parsePayloadAndCheckCompeted reads a status byte and notifies the listener only on success.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageSetPairingModeState extends MmiStage {

    final short MODULE_ID = 3;
    final byte TYPE = 1;

    byte mIsEnabled;

    public MmiStageSetPairingModeState(LorvevelMmiMgr aLorvevelMmiMgr, boolean isEnabled) {
        super(aLorvevelMmiMgr);
        TAG = MmiStageSetPairingModeState.class.getSimpleName();

        mIsEnabled = (byte) (isEnabled?1:0);
        mRaceId = 0x2C86;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {

        // MODULE_ID takes two bytes here, low byte 3 then high byte 0, followed by the flag, so
        // enabling yields {1, 3, 0, 1}.
        byte[] params = new byte[]{TYPE, MODULE_ID, 0, mIsEnabled};
        RacePacket racePkt = new RacePacket(RacePacket.TYPE_CMD, mRaceId, params);
        mCmdPacketQueue.offer(racePkt);
        mCmdPacketMap.put(TAG, racePkt);
    }

    @Override
    public final boolean isExpectedResp(int aRaceId, int aRaceType, byte[] aPayload) {

        if (aRaceType != mRaceRespType || aRaceId != mRaceId) return false;

        // At least 10 bytes are needed because indices 7 to 9 are read below.
        if(aPayload.length<10) return false;
        if(aPayload[7] != TYPE) return false;
        // Matches the module id low byte first: with MODULE_ID 3, byte 8 must be 3 and byte 9 must
        // be 3 >> 8 = 0.
        if(aPayload[8]!= MODULE_ID || aPayload[9]!= (MODULE_ID >> 8)) return false;

        return true;
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceId, byte[] aPayload, byte aStatusCode, int aRaceType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(aPayload));

        RacePacket racePkt = mCmdPacketMap.get(TAG);

        int respStatusIdx = 6;
        // The status is read from payload byte 6, and aStatusCode is not consulted.
        byte status = aPayload[respStatusIdx];
        if(status != 0){
            gLogger.d(TAG, "status= "+ Converter.byte2HexStr(status));
            racePkt.setPacketStatusEnum(PacketStatusEnum.Error);
            // A nonzero status marks Error, sets mStatusCode to -1 and skips the listener call.
            mStatusCode = -1;
            return;
        }

        racePkt.setPacketStatusEnum(PacketStatusEnum.Success);
        gLorvevelMmiListenerMgr.notifyPairingModeState(mIsEnabled);
    }
}
