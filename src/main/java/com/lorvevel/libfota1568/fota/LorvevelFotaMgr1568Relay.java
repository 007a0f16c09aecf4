/*
 * Splits the transfer across two images for a dual-chip product, using the inherited battery
 * check, stage queue and result mapping. setFilePath takes both paths, and start reads both before
 * anything is queued. The stages go in order: start, write of the first image, write of the
 * second, then one integrity check for recipient 3.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage_00_Start;
import com.lorvevel.libfota1568.fota.stage.FotaStage_01_WriteData;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrity;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;

/**
 * FOTA of a dual-chip product: the agent chip gets the first image (recipient 1), then the
 * partner chip the second (recipient 2, which the agent relays); each reports its own progress.
 */
public class LorvevelFotaMgr1568Relay extends LorvevelFotaMgr1568 {
    /**
     * Set only by the two-argument setFilePath. The one-argument form leaves it as it was.
     */
    private String mSecondFilePath;

    public LorvevelFotaMgr1568Relay(LorvevelLinker linker, LinkParam linkParam) {
        super(linker, linkParam);
    }

    public final void setFilePath(String firstPath, String secondPath) {
        super.setFilePath(firstPath);
        mSecondFilePath = secondPath;
    }

    @Override
    public final void start(int batteryThrd, boolean background, boolean isTws, boolean adaptive, int partialReadKB) {
        final byte[] first = readImage(mFilePath);
        final byte[] second = readImage(mSecondFilePath);
        // Either image missing or empty fails the start, and nothing is queued.
        if (first == null || second == null || first.length == 0 || second.length == 0) {
            notifyStartFail();
            return;
        }
        // Always TWS here, whatever isTws says, so a later commit and cancel address recipient 3.
        mIsTws = true;
        // Only the mode goes into the dual settings; the threshold is left there as it was.
        mDualSettings.fotaMode = fotaMode(background, adaptive);
        checkBatteryThen(batteryThrd, () -> {
            if (mFotaListener != null) mFotaListener.onTransferStartNotification();
            addStage(new FotaStage_00_Start(this, true));
            addStage(new FotaStage_01_WriteData(this, (byte) 1, first, p -> progress(AgentPartnerEnum.AGENT, p)));
            // Queued after the first write, so partner progress starts only once the agent's image
            // has gone.
            addStage(new FotaStage_01_WriteData(this, (byte) 2, second, p -> progress(AgentPartnerEnum.PARTNER, p)));
            addStage(new FotaStage_04_CheckIntegrity(this, (byte) 3));
        });
    }
}
