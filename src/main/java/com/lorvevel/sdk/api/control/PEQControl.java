/*
 * Declares the EQ calls a PEQ control offers, each reporting to the listener passed in. Records
 * are addressed by category id, except reset, which takes a preset index. getLorvevelPeqMgr
 * exposes the manager from the libpeq library behind them.
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;

/** Parametric EQ of the device: read all or the running record, write, reset and replace records. */
public interface PEQControl {
    void getAllEQSettings(LorvevelDeviceListener listener);
    void getRunningEQSetting(LorvevelDeviceListener listener);
    void setEQSetting(int targetCategoryId, LorvevelEQPayload eqPayload, boolean saveOrNot, LorvevelDeviceListener listener);
    void resetEQSetting(int presetIndex, LorvevelDeviceListener listener);
    void replaceEQSetting(int sourceCategoryId, int targetCategoryId, LorvevelDeviceListener listener);
    LorvevelPeqMgr getLorvevelPeqMgr();
}
