/*
 * Asks the device for its list of available relay destinations and selects the partner from the
 * reply. genRacePackets queues the request. parsePayloadAndCheckCompeted then splits the reply
 * into type/id pairs and takes the first pair of type 5. It stores that pair on the manager, or
 * else fails the stage with PARTNER_NOT_FOUND.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdGetAvaDst;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.util.ArrayList;
import java.util.List;

public class FotaStage_00_GetAvaDst extends FotaStage {


    public FotaStage_00_GetAvaDst(Lorvevel1562FotaMgr mgr) {

        super(mgr);


        TAG = "00_GetAvaDst";
        mRaceId = 3328;
        mRspTimeoutMS = 3000;
    }

    public final void genRacePackets() {
        // Relay - Get Ava Dst Packet
        RacePacket cmd = new RaceCmdGetAvaDst();
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    public final PacketStatusEnum parsePayloadAndCheckCompeted(int packetSN, byte[] rawPayload, byte packetStatus, int payloadLen) {

        // Pairs start at offset 6. The loop bound current < length - 1 keeps both bytes of a pair
        // in range. For example, with length 11, pairs are read at 6 and 8 and byte 10 is ignored.
        // A payload shorter than 8 bytes yields no pairs and so ends in PARTNER_NOT_FOUND.
        int current = 6;
        List<Dst> dsts = new ArrayList<>();

        while (current < rawPayload.length - 1) {
            Dst dst = new Dst();
            dst.Type = rawPayload[current];
            dst.Id = rawPayload[current + 1];
            current += 2;
            dsts.add(dst);
        }


        // the first destination of type 5 is the partner
        Dst partnerDst = null;
        for (Dst each : dsts) {
            if (each.Type == 5) {
                partnerDst = each;
                break;
            }
        }

        // The outcome is written onto the stored request packet, and that same status is returned
        // to the caller.
        RacePacket cmd = mCmdPacketMap.get(TAG);
        if (partnerDst == null) {
            mErrorCode = FotaErrorEnum.PARTNER_NOT_FOUND;
            mStatusCode = -1;
            cmd.setPacketStatusEnum(PacketStatusEnum.Error);
        } else {
            mOtaMgr.setAwsPeerDst(partnerDst);

            cmd.setPacketStatusEnum(PacketStatusEnum.Success);
            mStatusCode = 0;
        }

        return cmd.getPacketStatusEnum();
    }
}
