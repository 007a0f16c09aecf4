/*
 * Reads an NV key by id through genReadNvKeyPacket and checks that the reply echoes the same id
 * and a usable length. It then stores the key's content with setSystemConfig and reports bit 5 of
 * its first byte as the offline-log state. StageSetOfflinelogStatus builds its packet from
 * mMgr.getSystemConfig(), the counterpart of the setter called here.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

/**
 * Reads the system config NV key, stores it in the manager and reports whether offline logging is on.
 */
public class StageQueryOfflinelogStatus extends DumpStage {
    private LorvevelDumpMgr mMgr;
    String TAG = "StageQueryOfflinelogStatus";
    /**
     * The id of the NV key to read; the reply must echo the same id or the stage fails.
     */
    private int mNvKeyID;

    public StageQueryOfflinelogStatus(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x0A0C;
        mRaceRespType = RacePacket.TYPE_RESPONSE;  // Dump Command Response Type
        mNvKeyID = 0xf007;
        mMgr = mgr;
        mFlagStopWhenFail=true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmdPacket = genReadNvKeyPacket(Converter.shortToBytes((short) mNvKeyID));
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] respPayload, byte status, int length) {
        gLogger.d(TAG, "StageQueryOfflinelogStatus resp status: " + status);
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            // The returned id sits in bytes 7 and 8, with byte 8 passed first to bytesToU16. On a
            // mismatch the stage clears mIsRespSuccess, sets mStatusCode to 1 and returns without
            // touching the manager's config.
            int returnId = Converter.bytesToU16(respPayload[8], respPayload[7]);
            if (mNvKeyID != returnId) {
                gLogger.d(TAG, "NV Id does not match. queryNvId=" + mNvKeyID + " returnNvId=" + returnId);
                mIsRespSuccess  = false;
                mStatusCode = 1; //fail
                respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
                gLorvevelDumpListenerMgr.notifyRespError(TAG, "NV Id does not match. queryNvId=" + mNvKeyID + " returnNvId=" + returnId);
                return;
            }
            // The config length comes from bytes 9 and 10 and must be at least 1 and no more than
            // the bytes from index 11 onward; for a 15-byte payload the largest accepted length is
            // 4. A zero length is rejected, which keeps the read of byte 11 below inside the
            // content.
            int configLength = Converter.bytesToU16(respPayload[10], respPayload[9]);
            if (configLength < 1 || configLength > respPayload.length - 11) {
                gLogger.d(TAG, "Invalid config length: " + configLength + " payloadLength=" + respPayload.length);
                mIsRespSuccess  = false;
                mStatusCode = 1; //fail
                respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
                gLorvevelDumpListenerMgr.notifyRespError(TAG, "Invalid config length: " + configLength + " payloadLength=" + respPayload.length);
                return;
            }
            respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            byte[] config = new byte[configLength];
            System.arraycopy(respPayload, 11, config, 0, configLength);
            mMgr.setSystemConfig(config);
            // Shifting and masking isolates bit 5 of the first config byte: 0x25 gives 1 and 0x05
            // gives 0. The mask also drops the sign bits that a negative byte carries after the
            // shift.
            byte onOff = (byte) ((respPayload[11] >> 5) & 0x01);
            gLorvevelDumpListenerMgr.notifyOfflineLogStatus(onOff);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + status);
            respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
