/*
 * Turns a list of prepared payloads into one RACE command each under a single id, after stamping
 * the recipient into every payload. On each answer it records success or error for one packet and
 * reports to the manager how many commands are still queued.
 */
package com.lorvevel.libfota155x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

import java.util.List;

/**
 * Base of the erase and write stages: one command per payload, each answered 0x5D [6]=status;
 * after each answer the manager reports how many commands are left.
 */
public abstract class FlashStage extends FotaStage {
    private final List<byte[]> mPayloads;

    protected FlashStage(LorvevelRaceOtaMgr mgr, String tag, int raceId, FotaStageEnum index, List<byte[]> payloads, byte recipient) {
        super(mgr);
        TAG = tag;
        mRaceId = raceId;
        mFotaStageIndex = index;
        mPayloads = payloads;
        // Writes into the caller's arrays, so each must hold at least one byte.
        for (byte[] p : payloads) p[0] = recipient;
    }

    @Override
    protected final void genRacePackets() {
        for (int i = 0; i < mPayloads.size(); i++) {
            RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, mPayloads.get(i));
            mCmdPacketQueue.offer(packet);
            // The key is TAG plus the index, for example "FotaStage_14_ErasePartition0".
            mCmdPacketMap.put(TAG + i, packet);
        }
    }

    @Override
    protected final void parsePayloadAndCheckCompeted(int raceId, byte[] raw, byte status, int type) {
        for (RacePacket p : mCmdPacketMap.values()) {
            // The first packet still NotSend, in the map's iteration order, takes this answer's
            // status.
            if (p.getPacketStatusEnum() == PacketStatusEnum.NotSend) {
                p.setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.Error);
                break;
            }
        }
        mOtaMgr.notifyStageProgress(this, mCmdPacketQueue.size());
    }
}
