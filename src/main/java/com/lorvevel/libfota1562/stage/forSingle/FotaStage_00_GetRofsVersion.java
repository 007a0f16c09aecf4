/*
 * Reads the device's ROFS version during an update. genRacePackets builds one command that asks
 * for 0x100 bytes from offset 0 of ROFS_ID, then queues it and also stores it under TAG. When the
 * response arrives, parsePayloadAndCheckCompeted collects the version bytes and hands them to the
 * manager through setAgentRofsVersion. It then always sets mStatusCode to 0 and updates the packet
 * status with 0.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

public class FotaStage_00_GetRofsVersion extends FotaStage {

    private final short ROFS_ID = -256;
    private final int START_OFFSET = 0x0;
    private final int READ_LENGTH = 0x100;

    public FotaStage_00_GetRofsVersion(Lorvevel1562FotaMgr mgr) {
        super(mgr);

        TAG = "00_GetRofsVersion";
        mRaceId = 0x1D02;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mFotaStageIndex = FotaStageEnum.GetRofsVersion;
    }

    @Override
    public final void genRacePackets() {

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();


            // The payload is 10 bytes in a fixed order: 2 for the id, then 4 for the offset, then
            // 4 for the length.
            bos.write(Converter.shortToBytes(ROFS_ID));
            bos.write(Converter.intToByteArray(START_OFFSET));
            bos.write(Converter.intToByteArray(READ_LENGTH));

            bos.close();
            byte[] tmp = bos.toByteArray();

            RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, 0x1D02);
            packet.setPayload(tmp);

            placeCmd(packet);

        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        // The packet is queued for sending and also kept in the map under TAG, so each later call
        // replaces this stage's map entry.
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int packetId, byte[] payload, byte status, int payloadLength) {

        gLogger.d(TAG, "resp status: " + status);

        List<Byte> list = new LinkedList<>();


        // collect the version bytes up to the first 0x00 or 0xFF terminator
        if (status == 0x0) {

            // Bytes before index 7 are skipped. For example, a payload whose bytes from index 7 on
            // are '1','.','2',0x00 gives {'1','.','2'}.
            int bodyIndex = 7;

            for (int i = bodyIndex; i < payload.length; ++i) {
                if (payload[i] == (byte) 0x00 || payload[i] == (byte) -1)
                    break;
                list.add(payload[i]);
            }
        }

        mStatusCode = 0;

        // A non-zero status leaves the list empty, so the manager receives a zero-length array.
        passToMgr(serialize(list.toArray()));

        return updatePacketStatus((byte) 0);
    }

    protected final void passToMgr(byte[] bytes) {
        mOtaMgr.setAgentRofsVersion(bytes);
    }

    protected final byte[] serialize(Object[] array) {
        byte[] tmp = null;
        try {
            tmp = new byte[array.length];
            for (int i = 0; i < array.length; ++i) {
                // Each boxed Byte from the list is unboxed into the array at the same index.
                tmp[i] = (Byte) array[i];
            }

        } catch (Exception e) {
            gLogger.e(e);
        }
        return tmp;
    }
}
