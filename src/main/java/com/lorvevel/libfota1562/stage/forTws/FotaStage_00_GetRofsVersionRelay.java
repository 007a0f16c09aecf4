/*
 * Reads the partner's ROFS version string through a relayed read command. genRacePackets encodes
 * the id, start offset and read length into a payload and wraps the command in a relay packet. The
 * reply's text bytes are collected, turned into a byte array and handed to the manager as the
 * partner ROFS version. The stage always reports status 0 once a reply is parsed.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

public class FotaStage_00_GetRofsVersionRelay extends FotaStage {


    /**
     * The payload written in genRacePackets follows this order: id, start offset, then length.
     */
    private final short ROFS_ID = (short) 0xff00;
    private final int START_OFFSET = 0x00;
    private final int READ_LENGTH = 0x100;


    public FotaStage_00_GetRofsVersionRelay(Lorvevel1562FotaMgr mgr) {


        super(mgr);


        TAG = "GetRofsVersionRelay";
        mRaceId = 3329;
        mRaceRespType = RacePacket.TYPE_INDICATION;

        mRelayRaceId = 7426;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        mIsRelay = true;

        mFotaStageIndex = FotaStageEnum.GetRofsVersion;
    }


    public final void genRacePackets() {
        // If building the payload throws, the exception is only logged and nothing is queued for
        // this stage.
        byte[] payload = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byteStream.write(Converter.shortToBytes(ROFS_ID));
            byteStream.write(Converter.intToByteArray(START_OFFSET));
            byteStream.write(Converter.intToByteArray(READ_LENGTH));

            byteStream.close();
            payload = byteStream.toByteArray();
            RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD, mRelayRaceId);
            cmd.setPayload(payload);

            placeCmd(cmd);
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    protected final void placeCmd(RacePacket cmd) {
        RacePacket relay = createWrappedRelayPacket(cmd);
        mCmdPacketQueue.offer(relay);
        mCmdPacketMap.put(TAG, relay);
    }

    public final PacketStatusEnum parsePayloadAndCheckCompeted(int packetSN, byte[] rawPayload, byte packetStatus, int payloadLen) {
        gLogger.d(TAG, "resp status: " + packetStatus);

        List<Byte> byteList = new LinkedList<>();

        // handle the message when status == 0
        if (packetStatus == 0) {
            // Bytes are copied from offset 7 until a 0x00 or 0xff byte or the end of the payload.
            // For example, 7 header bytes followed by 31 32 00 give the two bytes 31 32.
            for (int i = 7; i < rawPayload.length; i++) {
                if (rawPayload[i] == 0 || rawPayload[i] == (byte) 0xff) // stop at a 0x00 or 0xff terminator byte
                    break;

                byteList.add(rawPayload[i]);
            }
        }

        // A non-zero packet status leaves the list empty, so the manager receives an empty array
        // while the stage still reports status 0.
        mStatusCode = 0;
        passToMgr(serialize(byteList.toArray()));
        return updatePacketStatus((byte) 0);
    }

    protected final void passToMgr(byte[] serialize) {
        mOtaMgr.setPartnerRofsVersion(serialize);
    }

    /**
     * Unboxes each collected Byte into a new array of the same length; it returns null only if
     * that conversion throws.
     */
    protected final byte[] serialize(Object[] array) {
        byte[] bytes = null;
        try {
            bytes = new byte[array.length];

            for (int i = 0; i < array.length; i++)
                bytes[i] = (byte) array[i];
        } catch (Exception e) {
            gLogger.e(e);
        }

        return bytes;
    }

}
