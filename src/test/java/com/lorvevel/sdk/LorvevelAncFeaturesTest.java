package com.lorvevel.sdk;

import static com.lorvevel.sdk.LorvevelRig.call;
import static org.junit.Assert.assertEquals;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import earbuds.lorvevel.ShadowLorvevelDevice;

/** C3: adaptive EQ, full adaptive ANC, environment and wind detection, ear-canal compensation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelAncFeaturesTest {
    private LorvevelRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    @Test
    public void ancFeaturesRoundTrip() {
        rig = new LorvevelRig("AB1585");
        rig.earbud.agent.anc.put(0x22, new byte[]{(byte) 0xF4, 0x01, 3});
        rig.earbud.agent.anc.put(0x50, new byte[]{1, 2, 1});
        rig.connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        call(l -> c.setEnvironmentDetectionStatus(1, l));
        assertEquals(1, call(c::getEnvironmentDetectionStatus));
        call(l -> c.setAdaptiveEqDetectionStatus(1, l));
        assertEquals(1, call(c::getAdaptiveEqDetectionStatus));
        LorvevelWindInfo wind = (LorvevelWindInfo) call(c::getWindInfo);
        assertEquals(5.0, wind.getLevel(), 0.001);
        assertEquals(3, wind.getStage());
        call(l -> c.setFullAdaptiveAncStatus(1, new LorvevelFullAdaptiveAncInfo((byte) 1, (byte) 1, (byte) 10, (byte) 20, (byte) 0, (byte) 5), l));
        LorvevelFullAdaptiveAncInfo full = (LorvevelFullAdaptiveAncInfo) call(c::getFullAdaptiveAncStatus);
        assertEquals(10, full.getActiveRate());
        assertEquals(20, full.getPassiveRate());
        LorvevelEarCanalCompensationInfo ec = (LorvevelEarCanalCompensationInfo) call(c::getEarCanalCompensationStatus);
        assertEquals(1, ec.getEarCanalCompensationStatus());
    }
}
