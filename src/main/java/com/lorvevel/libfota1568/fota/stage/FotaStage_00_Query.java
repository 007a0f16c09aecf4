/*
 * Sends one command and passes the whole answer frame, with its status byte, to a callback. The
 * manager uses it for version, battery and side queries, giving each a stage name and answer type.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

/** One command whose answer (of the given type) goes to the callback: version 0x1C07, battery 0x0CD6, agent side 0x2C83. */
public class FotaStage_00_Query extends FotaStage {
    /** Receives the answer frame. */
    public interface OnAnswer {
        void onAnswer(byte status, byte[] frame);
    }

    private final byte[] mPayload;
    private final OnAnswer mOnAnswer;

    public FotaStage_00_Query(ILorvevelFotaMgr mgr, String name, int raceId, byte respType, byte[] payload, OnAnswer onAnswer) {
        super(mgr);
        // The caller's name becomes both the stage name reported to the manager and the key of the
        // stage's only packet.
        TAG = name;
        mRaceId = raceId;
        mRaceRespType = respType;
        mPayload = payload;
        mOnAnswer = onAnswer;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, mPayload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // Marks the packet answered before the callback, whatever the status. A nonzero status
        // still fails the stage in handleResp, though the callback has already run.
        mCmdPacketMap.get(TAG).setIsRespStatusSuccess();
        mOnAnswer.onAnswer(status, payload);
        // Claims every answer that matched id and type, because the stage sends just one packet.
        return true;
    }
}
