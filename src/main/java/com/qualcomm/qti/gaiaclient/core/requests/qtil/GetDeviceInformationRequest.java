package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Asks the device for an item of its information, published under DEVICE_INFORMATION.
 */
public class GetDeviceInformationRequest extends Request<Void, Void, Reason> {
    private final DeviceInfo info;

    public GetDeviceInformationRequest(DeviceInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void run(Context context) {
        BasicPlugin plugin = GaiaClientService.getQtilManager().getBasicPlugin();
        if (plugin == null) {
            onError(Reason.NOT_AVAILABLE);
            return;
        }
        plugin.fetchDeviceInformation(info);
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
