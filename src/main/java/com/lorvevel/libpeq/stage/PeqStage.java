package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.libpeq.LorvevelPeqListenerMgr;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.PeqMgrData;

/** Base of the PEQ stages: one command from genCmd(); the stage is done when its parse sets mIsCompleted. */
public abstract class PeqStage extends RaceStage {
    protected final LorvevelPeqMgr mPeqMgr;
    protected final PeqMgrData gMgrPeqData;
    protected final LorvevelPeqListenerMgr gLorvevelPeqListenerMgr;
    protected boolean mIsCompleted = false;

    public PeqStage(LorvevelPeqMgr mgr) {
        mPeqMgr = mgr;
        gMgrPeqData = mgr.gMgrPeqData;
        gLorvevelPeqListenerMgr = mgr.gLorvevelPeqListenerMgr;
    }

    protected abstract RacePacket genCmd();

    @Override
    protected final void genRacePackets() {
        placeCmd(genCmd());
    }

    @Override
    public final void handleResp(int raceId, byte[] rawData, int raceType) {
        super.handleResp(raceId, rawData, raceType);
        mCmdPacketMap.get(TAG).setPacketStatusEnum(mIsCompleted ? PacketStatusEnum.Success : PacketStatusEnum.Error);
        mStatusCode = (byte) (mIsCompleted ? 0 : -1);
        mIsRespSuccess = mIsCompleted;
    }

    @Override
    protected final AbstractHost getStageHost() { return mPeqMgr.getHost(); }
    @Override
    protected final void startStageRspTimer() { mPeqMgr.startRspTimer(); }
    @Override
    protected final Dst getStageAwsPeerDst() { return mPeqMgr.getAwsPeerDst(); }
    @Override
    public final String getLockerKey() { return LorvevelPeqMgr.LOCKER_KEY; }
}
