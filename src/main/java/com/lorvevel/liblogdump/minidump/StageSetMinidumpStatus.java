/*
 * Turns the minidump enable bit on or off in the exception config and writes it back under NV key
 * 61568. genRacePackets takes the config that StageQueryMinidumpStatus stored in the manager, sets
 * or clears bit 3 in its first four bytes and sends the key followed by the config. The packet is
 * recorded under TAG so that the response handler can mark it. On a zero status the response must
 * echo the same key for the packet to count as Success.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageSetMinidumpStatus extends DumpStage {
    String TAG = "StageSetMinidumpStatus";
    /**
     * Only the value 1 sets the bit; any other value clears it.
     */
    private byte mOnOff;
    protected int mNvKeyID = 61568;
    private LorvevelDumpMgr mMgr;
    public StageSetMinidumpStatus(LorvevelDumpMgr dumpMgr, byte onoff) {
        super(dumpMgr);
        mRaceId = 2573;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mOnOff = onoff;
        mMgr = dumpMgr;
        this.mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {

        byte [] nvKey = Converter.shortToBytes((short) mNvKeyID);

        // The config must hold at least four bytes for the indexing below; it comes from what the
        // query stage stored.
        byte[] config = mMgr.getExceptionConfig();

        // bit 3 of the first four config bytes enables minidump
        if(this.mOnOff == 1)
        {
            config[0] = (byte) (config[0] |8);
            config[1] = (byte) (config[1] |8);
            config[2] = (byte) (config[2] |8);
            config[3] = (byte) (config[3] |8);
        }else
        {
            // x ^ (x & 8) clears only bit 3, e.g. 13 ^ 8 = 5, while 5 is left as 5; the branch
            // above turns 5 back into 13 with | 8.
            config[0] = (byte) (config[0]^(config[0]&8));
            config[1] = (byte) (config[1]^(config[1]&8));
            config[2] = (byte) (config[2]^(config[2]&8));
            config[3] = (byte) (config[3]^(config[3]&8));
        }

        // The payload is the key bytes from shortToBytes followed by the whole config, e.g. 2 + 4
        // bytes for a four-byte config.
        byte [] payload = new byte[nvKey.length + config.length];
        System.arraycopy(nvKey,0,payload,0,nvKey.length);
        System.arraycopy(config,0,payload,nvKey.length, config.length);

        RacePacket pkt1 = new RacePacket(RacePacket.TYPE_CMD,mRaceId,payload);
        mCmdPacketQueue.offer(pkt1);
        mCmdPacketMap.put(TAG,pkt1);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int mRaceId, byte[] payload, byte status, int payloadLen) {
        gLogger.d(TAG,"StageSetMinidumpStatus resp status: " + status);
        RacePacket pkt = mCmdPacketMap.get(TAG);
        if(status == 0)
        {
            // return nv key id
            int nvKeyID = Converter.bytesToU16(payload[8],payload[7]);
            // The key echoed in payload bytes 7 and 8 must equal mNvKeyID; otherwise
            // mIsRespSuccess is cleared and mStatusCode is set to 1.
            if(mNvKeyID != nvKeyID)
            {
                gLogger.d(TAG,"NV Id does not match. queryNvId=" + mNvKeyID+ " returnNvId="+ nvKeyID);
                mIsRespSuccess = false;
                pkt.setPacketStatusEnum(PacketStatusEnum.Error);
                mStatusCode = 1;
                gLorvevelDumpListenerMgr.notifyRespError(TAG,"NV Id does not match. queryNvId=" + mNvKeyID+ " returnNvId="+ nvKeyID);
                return;
            }
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);

        }else
        {
            gLorvevelDumpListenerMgr.notifyRespError(TAG,"status error: " + status);
            pkt.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }

}
