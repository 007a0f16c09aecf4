/*
 * Interface between the 1568 manager and its stages. Stages get the host, the response timer and
 * the storage and skip settings from it, and they report failures back through it. The single and
 * dual FotaSettings are separate objects, so a stage reads whichever matches its mode.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.liblinker.host.AbstractHost;

/** What the FOTA stages need from their manager. */
public interface ILorvevelFotaMgr {
    /** How the device runs the FOTA; getValue() goes on the wire. */
    enum FotaModeEnum {
        /**
         * Wire values 0, 1 and 2, in declaration order.
         */
        Foreground(0), Background(1), Adaptive(2);

        private final int mValue;

        FotaModeEnum(int value) { mValue = value; }

        public int getValue() { return mValue; }
    }

    /** Settings of a single or a TWS FOTA. */
    class FotaSettings {
        /**
         * Stays Foreground until start writes the mode chosen by its flags.
         */
        public FotaModeEnum fotaMode = FotaModeEnum.Foreground;
        /**
         * LorvevelFotaMgr1568.start copies its threshold here. The check itself uses the argument,
         * where a negative value skips the battery query.
         */
        public int batteryThreshold = 0;
    }

    AbstractHost getHost();
    void startRspTimer();
    byte getFotaStorageType();
    ILorvevelFotaStage.SKIP_TYPE getClientSkipType();
    FotaSettings getFotaSingleSettings();
    FotaSettings getFotaDualSettings();
    void notifyErrorCode(LorvevelFotaErrorEnum error);
}
