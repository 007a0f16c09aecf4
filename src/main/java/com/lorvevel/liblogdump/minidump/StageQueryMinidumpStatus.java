/*
 * Reads an NV key from the device, checks that the response echoes the same key and stores the
 * returned value as the manager's exception config. genRacePackets queues one read-NV-key packet
 * and registers it under TAG. The response handler marks that packet Success or Error. The stored
 * config is what StageSetMinidumpStatus later reads through getExceptionConfig and edits, so this
 * query must complete before that stage builds its packet. The listener also gets bit 3 of the
 * first value byte, the same bit the set stage toggles.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageQueryMinidumpStatus extends DumpStage {
    String TAG = "StageQueryMinidumpStatus";
    private LorvevelDumpMgr mMgr;
    public StageQueryMinidumpStatus(LorvevelDumpMgr dumpMgr) {
        super(dumpMgr);
        mRaceId= 2572;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mMgr = dumpMgr;
        this.mFlagStopWhenFail =true;
    }

    /**
     * Sent as the key to read and compared with the key the response echoes.
     */
    private int mNvKeyID = 61568;

    @Override
    public final void genRacePackets() {
        RacePacket pkt1 = this.genReadNvKeyPacket(Converter.shortToBytes((short) mNvKeyID));

        mCmdPacketQueue.offer(pkt1);
        mCmdPacketMap.put(TAG,pkt1);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int mRaceId, byte[] payload, byte status, int payloadLen) {
        gLogger.d(TAG,"StageQueryMinidumpStatus resp status: " + status);
        RacePacket pkt = mCmdPacketMap.get(TAG);
        if(status == 0)
        {
            // return nv key id
            int nvKeyID = Converter.bytesToU16(payload[8],payload[7]);
            // A mismatch, unlike a nonzero status, also clears mIsRespSuccess and sets mStatusCode
            // to 1 before reporting the error.
            if(mNvKeyID != nvKeyID)
            {
                gLogger.d(TAG,"NV Id does not match. queryNvId=" + mNvKeyID+ " returnNvId="+ nvKeyID);
                mIsRespSuccess = false;
                mStatusCode = 1;
                pkt.setPacketStatusEnum(PacketStatusEnum.Error);
                gLorvevelDumpListenerMgr.notifyRespError(TAG,"NV Id does not match. queryNvId=" + mNvKeyID+ " returnNvId="+ nvKeyID);
                return;
            }

            pkt.setPacketStatusEnum(PacketStatusEnum.Success);

            // parse exception config
            int valueLength = Converter.bytesToU16(payload[10],payload[9]);
            byte []value = new byte[valueLength];
            // The value starts at payload byte 11 and its length comes from bytes 9 and 10; a
            // length past the end of payload makes arraycopy throw.
            System.arraycopy(payload, 11, value, 0, valueLength);
            mMgr.setExceptionConfig(value);

            // notify status

            byte status1 = (byte)((payload[11] >> 3)&1);
            this.gLorvevelDumpListenerMgr.notifyExceptionStatus(status1);

        }else
        {
            gLorvevelDumpListenerMgr.notifyRespError(TAG,"status error: " + status);
            pkt.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }


}
