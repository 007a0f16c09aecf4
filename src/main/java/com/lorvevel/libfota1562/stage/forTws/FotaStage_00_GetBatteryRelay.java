/*
 * Reads the partner's battery level through a relayed TWS battery command. It reports the level to
 * listeners and gates flashing on a threshold. genRacePackets builds the inner command and
 * placeCmd wraps it in a relay packet. parsePayloadAndCheckCompeted then reads the level and
 * compares it with the manager's dual-device battery threshold. It turns a low reading into a
 * BATTERY_LOW error.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdTwsGetBattery;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.util.Locale;

public class FotaStage_00_GetBatteryRelay extends FotaStage {


    /**
     * Fixed to the partner id in the constructor; passed with the level to the listener
     * notification.
     */
    protected byte mAgentOrClient;


    public FotaStage_00_GetBatteryRelay(Lorvevel1562FotaMgr otaMgr) {


        super(otaMgr);


        TAG = "00_GetBatteryRelay";

        mAgentOrClient = AgentPartnerEnum.PARTNER.getId();
        mFotaStageIndex = FotaStageEnum.GetBatery;
        mRaceId = 3329;
        mRaceRespType = RacePacket.TYPE_INDICATION;

        mRelayRaceId = 3286;
        mRelayRaceRespType = RacePacket.TYPE_INDICATION;

        mIsRelay = true;
    }


    public final void genRacePackets() {
        // The inner command carries a single zero byte as its payload.
        byte[] toAgent = {0};
        RacePacket cmd = new RaceCmdTwsGetBattery(toAgent);
        placeCmd(cmd);
    }

    protected final void placeCmd(RacePacket cmd) {
        // Only the relay wrapper is queued and mapped under TAG; the inner packet is not sent on
        // its own.
        RacePacket relay = createWrappedRelayPacket(cmd);
        mCmdPacketQueue.offer(relay);
        mCmdPacketMap.put(TAG, relay);
    }

    public final PacketStatusEnum parsePayloadAndCheckCompeted(int packetSN, byte[] rawPayload, byte packetStatus, int payloadLen) {
        gLogger.d(TAG, "resp status: " + packetStatus);

        int battery;


        // Offset 8 is read as a signed byte, so this raw value is used only for logging.
        battery = rawPayload[8];
        gLogger.d(TAG, String.format(Locale.US, "target battery threshold: %d", mOtaMgr.getFotaDualSettings().batteryThreshold));
        gLogger.d(TAG, String.format(Locale.US, "agentOrClient: %d, battery level: %d", mAgentOrClient, battery));


        // Masking gives the range 0 to 255. For example, a raw byte 0xC8 logs as -56 but yields
        // 200 here.
        int batteryLevel = battery & 0xff; // unsigned battery level
        gLorvevel1562FotaListenerMgr.notifyBatteryStatusReceived(mAgentOrClient, batteryLevel);
        // A level equal to the threshold passes. Below it, the reported status becomes the
        // BATTERY_LOW ordinal, flash operations are disallowed and the stage error fields are set;
        // otherwise flashing is allowed.
        if (batteryLevel < mOtaMgr.getFotaDualSettings().batteryThreshold) {
            gLogger.d(TAG, "battery level is lower than threshold");

            packetStatus = (byte) FotaErrorEnum.BATTERY_LOW.ordinal();
            mOtaMgr.setFlashOperationAllowed(false);

            mIsErrorOccurred = true;
            mErrorCode = FotaErrorEnum.BATTERY_LOW;
        } else {
            mOtaMgr.setFlashOperationAllowed(true);
        }

        return updatePacketStatus(packetStatus);
    }
}
