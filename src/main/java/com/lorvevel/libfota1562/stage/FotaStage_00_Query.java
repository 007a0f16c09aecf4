/*
 * Sends one command, directly or wrapped for the partner, and hands the answer frame with its
 * status to the caller's callback; the manager builds all its state, battery, commit and cancel
 * questions this way.
 */
package com.lorvevel.libfota1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;

/** One question to the device (or through relay to the partner) whose answer frame goes to a callback. */
public class FotaStage_00_Query extends FotaStage {
    /** Gets the answer frame; returns false when the answer stops the FOTA. */
    public interface OnAnswer {
        boolean onAnswer(byte status, byte[] frame);
    }

    private final byte[] mPayload;
    private final OnAnswer mOnAnswer;

    public FotaStage_00_Query(Lorvevel1562FotaMgr mgr, String name, int raceId, byte respType, boolean relay, byte[] payload, OnAnswer onAnswer) {
        super(mgr);
        TAG = name;
        // Every query is labelled GetState, whatever command it carries.
        mFotaStageIndex = FotaStageEnum.GetState;
        mPayload = payload;
        mOnAnswer = onAnswer;
        mIsRelay = relay;
        if (relay) {
            mRaceId = 0x0D01;
            mRaceRespType = RacePacket.TYPE_INDICATION;
            mRelayRaceId = raceId;
            mRelayRaceRespType = respType;
        } else {
            mRaceId = raceId;
            mRaceRespType = respType;
        }
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mIsRelay ? mRelayRaceId : mRaceId, mPayload);
        placeCmd(mIsRelay ? createWrappedRelayPacket(packet) : packet);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] frame, byte status, int length) {
        // A false result flags the error, so handleResp marks the stage failed and the queue
        // stops.
        if (!mOnAnswer.onAnswer(status, frame)) mIsErrorOccurred = true;
        // Passes status 0, so the device's status alone never fails the stage; a callback must
        // check it itself, as the commit callback does.
        return updatePacketStatus((byte) 0);
    }
}
