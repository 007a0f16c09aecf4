/*
 * Sends the TWS active-FOTA preparation command for the given agent-or-client byte and waits for a
 * successful indication. genRacePackets builds the command, takes its race id from it, queues it
 * and stores it under TAG, where parsePayloadAndCheckCompeted looks it up.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdFotaActiveFotaPreparation;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;

import java.util.Locale;

public class FotaStage_00_TwsActiveFotaPreparation extends FotaStage {
    private byte mAgentOrClient = 0;

    public FotaStage_00_TwsActiveFotaPreparation(ILorvevelFotaMgr mgr, byte agentOrClient) {
        super(mgr);
        mAgentOrClient = agentOrClient;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        TAG = "TwsActiveFota";
    }

    @Override
    public final void genRacePackets() {
        RacePacket CmdFotaActiveFota = new RaceCmdFotaActiveFotaPreparation(mAgentOrClient);

        // The race id is only known once the command object is built, unlike stages that set it in
        // their constructor.
        mRaceId = CmdFotaActiveFota.getRaceId();

        mCmdPacketQueue.offer(CmdFotaActiveFota);
        mCmdPacketMap.put(TAG, CmdFotaActiveFota);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte packetSubtype, int raceType) {
        // A response of the wrong type or a non-zero subtype returns false, and so does a repeat
        // after success, leaving the stage waiting.
        if (raceType != mRaceRespType) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        if (packetSubtype != 0) {
            return false;
        }

        RacePacket packet = mCmdPacketMap.get(TAG);

        if (packet.isRespStatusSuccess()) {
            return false;
        }

        packet.setIsRespStatusSuccess();
        // The byte at offset 7 is only logged, and the payload must hold at least eight bytes.
        byte agentOrClient = payload[7];
        gLogger.d(TAG, String.format(Locale.US, "state = agentOrClient: %d", agentOrClient));
        return true;
    }
}
