/*
 * Sends one command once per payload, in list order, and completes when every packet has been
 * answered; an empty list gives no packets. With relay each packet is wrapped for the partner and
 * the inner id is checked on the answer.
 */
package com.lorvevel.libfota1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;

import java.util.List;

/**
 * A 1562 FOTA stage of one command sent with each payload in turn, answered by 0x5D
 * [6]=status; with relay each goes to the partner inside 0x0D01.
 */
public class FotaStageSteps extends FotaStage {
    private final List<byte[]> mPayloads;

    protected FotaStageSteps(Lorvevel1562FotaMgr mgr, String name, FotaStageEnum step, int raceId, boolean relay, List<byte[]> payloads) {
        super(mgr);
        TAG = name;
        mFotaStageIndex = step;
        mPayloads = payloads;
        mIsRelay = relay;
        // With relay the stage waits for 0x0D01 indications, and the real command id moves to
        // mRelayRaceId for the inner check.
        if (relay) {
            mRaceId = 0x0D01;
            mRaceRespType = RacePacket.TYPE_INDICATION;
            mRelayRaceId = raceId;
            mRelayRaceRespType = RacePacket.TYPE_INDICATION;
        } else {
            mRaceId = raceId;
            mRaceRespType = RacePacket.TYPE_INDICATION;
        }
    }

    @Override
    public final void genRacePackets() {
        // The inner command id is used even for relay, since the wrapper is added per packet
        // below.
        int id = mIsRelay ? mRelayRaceId : mRaceId;
        for (int i = 0; i < mPayloads.size(); i++) {
            RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, id, mPayloads.get(i));
            RacePacket out = mIsRelay ? createWrappedRelayPacket(packet) : packet;
            mCmdPacketQueue.offer(out);
            // Keys are TAG plus the index, so three payloads under TAG "W" give W0, W1 and W2.
            mCmdPacketMap.put(TAG + i, out);
        }
    }
}
