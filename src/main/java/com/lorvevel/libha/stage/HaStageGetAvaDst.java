package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdGetAvaDst;
import com.lorvevel.libha.LorvevelHaMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Get available dst (partner) information
 * <p>
 * This task will get available Dst from the AWS connection through sending {@link RaceCmdGetAvaDst}.
 */
public class HaStageGetAvaDst extends HaStage {

    /**
     * Instance for LorvevelHaMgr which manages this stage.
     */
    LorvevelHaMgr mHaMgr;

    /**
     * Create HaStageGetAvaDst instance with default maximum retry count.
     *
     * @param haiMgr Instance of the HA Manager for scheduling all stages.
     */
    public HaStageGetAvaDst(LorvevelHaMgr haiMgr) {
        super(haiMgr);
        // init runs after the superclass constructor, overriding its default ID and type.
        init();
        mHaMgr = haiMgr;
    }

    /**
     * Create HaStageGetAvaDst instance with a specific maximum retry count.
     *
     * @param haiMgr   Instance of the HA Manager for scheduling all stages.
     * @param maxRetry The limit counts of retry.
     */
    public HaStageGetAvaDst(LorvevelHaMgr haiMgr, int maxRetry) {
        super(haiMgr);
        init();
        mMaxRetry = maxRetry;
        mHaMgr = haiMgr;
    }

    /**
     * Initialize some data fields in this class and parent class.
     */
    final void init() {
        mRaceId = 3328;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RaceCmdGetAvaDst cmd = new RaceCmdGetAvaDst();

        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] resp, byte status, int type) {
        //Get Partner Dst from resp
        List<Dst> dstLs = new ArrayList<>();
        // Entries are (type, id) byte pairs from offset 6; a trailing odd byte is ignored.
        for (int i = 6; i < resp.length-1; i+= 2) {
            Dst dst = new Dst();
            dst.Type = resp[i];
            dst.Id = resp[i+1];
            dstLs.add(dst);
        }

        Dst partnerDst = null;

        // Take the first Dst of type 5
        for (Dst tmpDst : dstLs) {
            if (tmpDst.Type == 5) {
                partnerDst = tmpDst;
                break;
            }
        }

        // No partner is still a success; the peer Dst is set to null, which sends relay packets to
        // the default destination.
        if (partnerDst == null)
            gLogger.d(TAG, "partner not existing");

        // Set unconditionally, but handleResp then recomputes success from mStatusCode as it was
        // before this call.
        super.mIsRespSuccess = true;
        super.mStatusCode = 0;

        mHaMgr.setAwsPeerDst(partnerDst);
    }
}
