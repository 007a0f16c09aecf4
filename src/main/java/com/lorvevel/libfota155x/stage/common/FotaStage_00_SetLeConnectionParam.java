/*
 * Asks the device to apply fixed LE connection parameters to one peer, identified by the address
 * and type given to the constructor, and confirms this by matching that peer in the reply
 * indication. The constructor keeps a byte-reversed copy of the address, and both the packet
 * builder and the reply check use that copy, so they compare like with like. genRacePackets packs
 * the type, the address and four two-byte values into a 15-byte payload. The parser marks Success
 * only when a link is reported and its address equals the stored copy.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Arrays;

// RaceId is 0x0CD2

public class FotaStage_00_SetLeConnectionParam extends FotaStage {

    /**
     * Held reversed from the caller's array; cloning first leaves the caller's array unmodified.
     */
    byte[] mBleAddr;
    byte mBleAddrType;

    public FotaStage_00_SetLeConnectionParam(LorvevelRaceOtaMgr otaMgr, byte[] bleAddr, byte bleAddrType) {
        super(otaMgr);
        TAG = "00_SetLeConnectionParam";

        mRaceId = 0x0CD2;

        mRaceRespType = RacePacket.TYPE_INDICATION;

        // The address goes on the wire low byte first, so a copy of it is reversed.
        byte[] reversedBleAddr = bleAddr.clone();
        // Swaps bytes from both ends toward the middle; for example, {1,2,3,4,5,6} becomes
        // {6,5,4,3,2,1}.
        for (int i = 0, j = reversedBleAddr.length - 1; i < j; i++, j--) {
            byte b = reversedBleAddr[i];
            reversedBleAddr[i] = reversedBleAddr[j];
            reversedBleAddr[j] = b;
        }

        mBleAddr = reversedBleAddr;
        mBleAddrType = bleAddrType;

        mFotaStageIndex = FotaStageEnum.SetLeConnectionParam;
    }

    @Override
    public final void genRacePackets() {
        // These four values are constant and are copied byte for byte as written; nothing from the
        // constructor changes them.
        byte[] minConnInterval = new byte[]{0x0C, 0x00};
        byte[] maxConnInterval = new byte[]{0x0C, 0x00};
        byte[] slaveLatency = new byte[]{0x00, 0x00};
        byte[] supervisionTimeout = new byte[]{0x00, 0x02};

        // address type(1) + address(6) + four 2-byte parameters
        byte[] dataByte = new byte[15];
        // Offsets: type at 0, address at 1 to 6, then the four parameters at 7, 9, 11 and 13.
        dataByte[0] = mBleAddrType;
        // The stored address must have at least six bytes; only the first six are copied.
        System.arraycopy(mBleAddr, 0, dataByte, 1, 6);
        System.arraycopy(minConnInterval, 0, dataByte, 7, 2);
        System.arraycopy(maxConnInterval, 0, dataByte, 9, 2);
        System.arraycopy(slaveLatency, 0, dataByte, 11, 2);
        System.arraycopy(supervisionTimeout, 0, dataByte, 13, 2);

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, dataByte);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int racePacketLength) {

        gLogger.d(TAG, "resp status: " + statusCode);

        if(payload.length < 7)
            return;

        RacePacket respRacePacket = mCmdPacketMap.get(TAG);

        if(statusCode == 0) {
            //need to check num_of_links > 0

            byte numOfLinks = payload[7];

            if(numOfLinks > 0) {

                // In the reply, byte 8 is the address type and bytes 9 to 14 are the address. Only
                // the address is compared, against the reversed copy.
                byte bleAddrType = payload[8];
                byte[] peerAddr = Arrays.copyOfRange(payload, 9, 15);

                // A reported link with a different address leaves the status unchanged rather than
                // setting NotSend.
                if (Arrays.equals(mBleAddr, peerAddr)) {
                    respRacePacket.setPacketStatusEnum(PacketStatusEnum.Success);
                }
            }
        } else {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
