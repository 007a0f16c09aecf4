/*
 * Single-command stage that sends race id 0x0403 with a caller-filled 6-byte payload. It keeps the
 * 4-byte address from payload bytes 2–5. It marks its packet Success only when a zero-status
 * response echoes that address at bytes 10–13. It allows two retries and sets the stop-on-fail
 * flag.
 */
package com.lorvevel.liblogdump.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.libutils.Converter;

public class StageReadPage extends DumpStage {
    String TAG = "StageReadPage";
    /**
     * Must be filled before start(), because the address is read from bytes 2–5 when the packet is
     * generated.
     */
    public byte[] payload = new byte[6];
    private int address;
    public StageReadPage(LorvevelDumpMgr dumpMgr) {

        super(dumpMgr);


        mRaceId = 0x0403;
        mRaceRespType = RacePacket.TYPE_RESPONSE;

        mMaxRetry = 2;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        byte[] addrByte = new byte[4];
        System.arraycopy(payload, 2, addrByte, 0, 4);
        // The address is saved only at generation, so a later payload change takes effect only
        // after regeneration.
        address = Converter.bytesToInt32(addrByte);
        mCmdPacketQueue.offer(packet);
        // Here TAG resolves to this class's own field, so the map key is "StageReadPage".
        mCmdPacketMap.put(TAG, packet);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "RACE_FLASH_PAGE_READ resp status: " + status);

        RacePacket packet = mCmdPacketMap.get(TAG);

        if (status == 0) {
            // Reading bytes 10–13 needs at least 14 bytes.
            if (payload == null || payload.length < 14) {
                // abort , error format
                mIsRespSuccess = false;
                // A status of 1 makes handleResp count this response as a failure. The packet
                // keeps its previous state, so isCompleted stays false.
                mStatusCode = 1;
                gLogger.d(TAG, "RACE_FLASH_PAGE_READ resp payload too short");
                return;
            }
            byte[] byte32={payload[10], payload[11],payload[12],payload[13]};
            int retAddress = Converter.bytesToInt32(byte32);
            if(retAddress != address) {
                // abort , error format
                mIsRespSuccess = false;
                mStatusCode = 1;
                gLogger.d(TAG, "RACE_FLASH_PAGE_READ ret addr :" + retAddress + " is not match : " + address);
                return;
            }
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
