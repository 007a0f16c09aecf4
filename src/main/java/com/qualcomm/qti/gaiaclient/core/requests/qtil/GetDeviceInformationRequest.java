/*
 * Fetches one DeviceInfo item through the basic plugin rather than a V3 one, and ends with
 * NOT_AVAILABLE rather than NOT_SUPPORTED when that plugin is missing.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;

/**
 * Asks the device for an item of its information, published under DEVICE_INFORMATION.
 */
public class GetDeviceInformationRequest extends PluginRequest<BasicPlugin, Reason> {
    private final DeviceInfo info;

    public GetDeviceInformationRequest(DeviceInfo info) {
        super(null, QTILManager::getBasicPlugin, Reason.NOT_AVAILABLE);
        this.info = info;
    }

    @Override
    protected void run(Context context, BasicPlugin plugin) {
        // PluginRequest completes right after this call, before any answer comes.
        plugin.fetchDeviceInformation(info);
    }
}
