/*
 * Asks the device for the minidump's address and length with a single command packet.
 * genRacePackets queues that packet and records it under TAG in mCmdPacketMap. The response
 * handler uses that same entry to mark the packet Success or Error. On success it reads two
 * integers from the payload and passes them to the listener manager as a Mini_Dump address and
 * length.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageGetDumpAddress extends DumpStage {
    String TAG = "StageGetDumpAddress";
    public StageGetDumpAddress(LorvevelDumpMgr dumpMgr) {
        super(dumpMgr);
        mRaceId= 7682;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RacePacket pkt1 = new RacePacket(RacePacket.TYPE_CMD,mRaceId);
        mCmdPacketQueue.offer(pkt1);
        // Stored under TAG so parsePayloadAndCheckCompeted can fetch this packet and set its
        // status.
        mCmdPacketMap.put(TAG,pkt1);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int mRaceId, byte[] payload, byte status, int payloadLen) {
        gLogger.d(TAG,"RACE_GET_DUMP_ADDR resp status: " + status);
        RacePacket pkt = mCmdPacketMap.get(TAG);

        if(status == 0)
        {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);

            byte []bigbuff1 = new byte[4];
            byte []bigbuff2 = new byte[4];
            // The address is read from payload bytes 7 to 10 and converted with
            // Converter.bytesToInt32.
            System.arraycopy(payload, 7, bigbuff1,0,bigbuff1.length);
            System.arraycopy(payload, 11, bigbuff2,0,bigbuff2.length - 1);

            int addr = Converter.bytesToInt32(bigbuff1);
            int length = Converter.bytesToInt32(bigbuff2);
            // The length is passed before the address in this call.
            gLorvevelDumpListenerMgr.notifyUpdateDumpAddrLength(length, addr, DumpTypeEnum.Mini_Dump, 1);
            gLorvevelDumpListenerMgr.notifyRespSuccess(TAG);
        }else
        {
            pkt.setPacketStatusEnum(PacketStatusEnum.Error);
            gLorvevelDumpListenerMgr.notifyRespError(TAG,"status error: " + status);
        }
    }

}
