package com.lorvevel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import earbuds.lorvevel.LorvevelEarbud;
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

    /** C2: settings written through the control are what the earbud later reports. */
    @Test
    public void deviceControlExtrasRoundTrip() {
        rig = new LorvevelRig("AB1585").connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        LorvevelRig.call(l -> c.setMultiAIStatus(2, l));
        assertEquals(2, LorvevelRig.call(c::getMultiAIStatus));
        LorvevelRig.call(l -> c.setTouchStatus(0, l));
        assertEquals(0, LorvevelRig.call(c::getTouchStatus));
        LorvevelRig.call(l -> c.setAutoPowerOffStatus(10, l));
        assertEquals(10, LorvevelRig.call(c::getAutoPowerOffStatus));
        LorvevelRig.call(l -> c.setGameMicVolume(40, l));
        assertEquals(40, LorvevelRig.call(c::getGameMicVolume));
        rig.earbud.agent.customItems.put(1, 1);
        byte[] cmd = LorvevelEarbud.frame(0x5A, 0x3031, 1, 1);
        Object resp = LorvevelRig.call(l -> c.sendCustomCommand(new LorvevelCmdSettings(cmd, (byte) 0x5B), l));
        assertArrayEquals(LorvevelEarbud.frame(0x5B, 0x3031, 1, 1, 1), (byte[]) resp);
    }

    /** A lost answer ends the call with a timeout and frees the link for the next call. */
    @Test
    public void lostAnswerTimesOutAndTheQueueGoesOn() {
        rig = new LorvevelRig("AB1585").connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        rig.earbud.unanswered.add(0x2C83);
        LorvevelRig.Result r = new LorvevelRig.Result();
        c.getTouchStatus(r);
        r.await();
        assertEquals(LorvevelStatusCode.STATUS_TIMEOUT, r.code);
        rig.earbud.unanswered.clear();
        LorvevelRig.call(l -> c.setTouchStatus(1, l));
        assertEquals(1, LorvevelRig.call(c::getTouchStatus));
    }
}
