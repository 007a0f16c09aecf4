/*
 * Registers or cancels battery update notifications through the legacy plugin. When registering,
 * it passes low and high thresholds. The flag comes from the constructor and the thresholds from
 * setThreshold, so setThreshold must be called before run for the thresholds to reach the plugin.
 * The request completes after the call, or fails when the plugin is missing.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LegacyPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request used to set whether the subscription for battery update plugin event is enabled and to
 * set thresholds values used for notification.
 */
public class RegisterBatteryUpdateRequest extends Request<Void, Void, Void> {

    private boolean mEnabled;
    /**
     * Both thresholds are 0 until setThreshold is called.
     */
    private int mLowThreshold;
    private int mHighThreshold;

    public RegisterBatteryUpdateRequest(final boolean enabled) {
        super(null);
        mEnabled = enabled;
    }

    /**
     * Stores the values with no range or order check; for example, low 80 and high 20 are passed
     * on as given.
     */
    public void setThreshold(final int lowThreshold, final int highThreshold) {
        mLowThreshold = lowThreshold;
        mHighThreshold = highThreshold;
    }

    @Override
    public void run(final Context context) {
        LegacyPlugin legacyPlugin = GaiaClientService.getQtilManager().getLegacyPlugin();
        if (legacyPlugin != null) {
            if (mEnabled) {
                // The thresholds are read at run time, so a setThreshold call made after
                // construction but before run still applies.
                legacyPlugin.registerBatteryUpdateNotification(mLowThreshold, mHighThreshold);
            } else {
                // Cancelling ignores any thresholds that were set.
                legacyPlugin.cancelBatteryUpdateNotification();
            }
            onComplete(null);
        } else {
            onError(null);
        }
    }

    @Override
    protected void onEnd() {
        // Nothing to do
    }
}
