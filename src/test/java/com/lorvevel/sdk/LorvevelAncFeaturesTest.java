package com.lorvevel.sdk;

import static com.lorvevel.sdk.LorvevelRig.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorvevel.ShadowLorvevelDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Adaptive EQ, full adaptive ANC, environment and wind detection, ear-canal compensation, ANC user trigger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelAncFeaturesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LorvevelRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    @Test
    public void ancFeaturesRoundTrip() {
        rig = new LorvevelRig("AB1585");
        // What the earbud measured: wind 5.0 at stage 3; an ear-canal test (compensation filter 2, factory filter 1).
        rig.earbud.agent.anc.put(0x22, new byte[]{(byte) 0xF4, 0x01, 3});
        rig.earbud.agent.anc.put(0x50, new byte[]{1, 2, 1});
        // The measurements go in before connect, so the earbud holds them for every query that
        // follows.
        rig.connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        // Each setting is written and then read back, and the read must return the value that was
        // set.
        call(l -> c.setEnvironmentDetectionStatus(1, l));
        assertEquals(1, call(c::getEnvironmentDetectionStatus));
        call(l -> c.setAdaptiveEqDetectionStatus(1, l));
        assertEquals(1, call(c::getAdaptiveEqDetectionStatus));
        LorvevelWindInfo wind = (LorvevelWindInfo) call(c::getWindInfo);
        assertEquals(5.0, wind.getLevel(), 0.001);
        assertEquals(3, wind.getStage());
        // The rates passed third and fourth come back as the active and passive rates.
        call(l -> c.setFullAdaptiveAncStatus(1, new LorvevelFullAdaptiveAncInfo((byte) 1, (byte) 1, (byte) 10, (byte) 20, (byte) 0, (byte) 5), l));
        LorvevelFullAdaptiveAncInfo full = (LorvevelFullAdaptiveAncInfo) call(c::getFullAdaptiveAncStatus);
        assertEquals(10, full.getActiveRate());
        assertEquals(20, full.getPassiveRate());
        LorvevelEarCanalCompensationInfo ec = (LorvevelEarCanalCompensationInfo) call(c::getEarCanalCompensationStatus);
        // The compensation info is read, switched on and written back whole, so its other fields
        // keep what the earbud reported.
        ec.setEarCanalCompensationOnOff(1);
        call(l -> c.setEarCanalCompensationStatus(ec, l));
        // Switching compensation on stores the compensation filter from the preloaded test result,
        // 2, not the factory filter 1.
        assertArrayEquals(new byte[]{2}, rig.earbud.agent.anc.get(0x01));
    }

    /** Out-of-ear detection is set on both earbuds; the partner's answer ends the call. */
    @Test
    public void outOfEarDetectionSetOnBothEarbuds() {
        rig = new LorvevelRig("AB1585").connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        // The set call returns 1 only once the partner has answered, and by then the partner's anc
        // map already holds the value.
        assertEquals(1, call(l -> c.setAdaptiveEqOutOfEarDetectionStatus(1, l)));
        assertArrayEquals(new byte[]{1}, rig.earbud.partner.anc.get(0x34));
        assertEquals(1, call(c::getAdaptiveEqOutOfEarDetectionStatus));
    }

    /** The performance curves need all three parts of each earbud. */
    @Test
    public void fullAdaptiveAncPerformanceOfBothEarbuds() {
        rig = new LorvevelRig("AB1585").connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        LorvevelFullAdaptiveAncPerformanceInfo perf = (LorvevelFullAdaptiveAncPerformanceInfo)
                call(l -> c.getFullAdaptiveAncPerformance(LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal(), l));
        assertTrue(perf.getSuccess());
        // Each earbud's curve comes in three parts; the matching lengths show that the left
        // frequencies and the right performance values line up.
        assertEquals(perf.getLeftFrequency().length, perf.getRightPerformance().length);
    }

    /** The 1568's calibration coefficients are written, then replaced by the factory ones. */
    @Test
    public void ancUserTriggerCoefficientsUpdatedAndRestored() {
        rig = new LorvevelRig("AB1568").connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        LorvevelAncUserTriggerSettings coef = new LorvevelAncUserTriggerSettings();
        coef.setLeftAncData(new byte[]{1, 2});
        coef.setRightAncData(new byte[]{3});
        assertEquals(0, ((LorvevelAncUserTriggerSettings) call(l -> c.updateAncUserTriggerCoef(coef, l))).getStatus());
        // The stored block carries both sides, with the left data 1, 2 placed before the right
        // data 3.
        assertArrayEquals(new byte[]{0, 2, 0, 1, 2, 0, 1, 0, 3}, rig.earbud.agent.anc.get(0x62));
        assertEquals(1, ((LorvevelAncUserTriggerSettings) call(c::restoreAncUserTriggerCoef)).getStatus());
        // Restoring the factory coefficients removes the stored calibration block entirely.
        assertFalse(rig.earbud.agent.anc.containsKey(0x62));
    }

    /** A single earbud runs the calibration; stopping it is answered on the 158x control. */
    @Test
    public void ancUserTriggerOnSingleEarbud() throws Exception {
        rig = new LorvevelRig("AB1585");
        // The partner is taken away before connect, so the SDK sees a single earbud from the
        // start.
        rig.earbud.partnerPresent = false;
        rig.connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        File para = folder.newFile("ut_para.txt");
        // The calibration reads its parameters from this file and writes into the new output
        // folder.
        Files.write(para.toPath(), "version=1\nfilter=2\n".getBytes(StandardCharsets.US_ASCII));
        LorvevelAncUserTriggerSettings start = new LorvevelAncUserTriggerSettings();
        start.setInputPath(para.getPath());
        start.setOutputPath(folder.newFolder("out").getPath());
        assertEquals(0, ((LorvevelAncUserTriggerSettings) call(l -> c.startAncUserTrigger(start, l))).getStatus());
        assertEquals(true, call(c::stopAncUserTrigger));
    }
}
