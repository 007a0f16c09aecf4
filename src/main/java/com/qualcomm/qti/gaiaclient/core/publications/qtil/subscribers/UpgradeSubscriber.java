/*
 * Defines the callbacks for upgrade events. The default getSubscription ties every implementer to
 * CoreSubscription.UPGRADE, leaving the progress, failure and chunk size handlers to write.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

/**
 * Receives the events published under CoreSubscription.UPGRADE.
 */
public interface UpgradeSubscriber extends Subscriber {

    @Override
    default Subscription getSubscription() {
        return CoreSubscription.UPGRADE;
    }

    void onProgress(UpgradeProgress progress);

    /**
     * The UpgradeFail carries the cause and, for failures the device reports, its code.
     */
    void onError(UpgradeFail fail);

    /**
     * The size is tagged with a ChunkSizeType that tells which of AVAILABLE, DEFAULT or SET it is.
     */
    void onChunkSize(ChunkSizeType type, int size);
}
