package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import earbuds.lorvevel.ShadowLorvevelDevice;

/** C2: device-control calls of the 158x control over SPP to the stand-in earbud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelDeviceControlTest {
    private LorvevelRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    @Test
    public void connectsAndReadsBattery() {
        rig = new LorvevelRig("AB1585").connect();
        assertEquals(ChipType.AB158x, rig.sdk.getChipType());
        assertTrue(rig.sdk.isPartnerExisting());
        LorvevelDeviceControl control = rig.sdk.getLorvevelDeviceControl();
        LorvevelRig.Result r = new LorvevelRig.Result();
        control.getBatteryInfo(r);
        r.await();
        assertEquals(LorvevelStatusCode.STATUS_SUCCESS, r.code);
        LorvevelBatteryInfo info = (LorvevelBatteryInfo) r.content();
        assertEquals(80, info.getMasterLevel());
        assertEquals(70, info.getSlaveLevel());
    }
}
