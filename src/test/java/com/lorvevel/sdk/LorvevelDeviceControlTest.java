package com.lorvevel.sdk;

import static com.lorvevel.sdk.LorvevelRig.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorvevel.LorvevelEarbud;
import lorvevel.ShadowLorvevelDevice;

import java.nio.charset.StandardCharsets;

/** Device-control calls of the chip controls over SPP to the stand-in earbud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelDeviceControlTest {
    private LorvevelRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    /** Connects a stand-in of the chip and returns its device control. */
    private LorvevelDeviceControl on(String chip) {
        rig = new LorvevelRig(chip).connect();
        return rig.sdk.getLorvevelDeviceControl();
    }

    @Test
    public void connectsAndReadsBattery() {
        rig = new LorvevelRig("AB1585").connect();
        assertEquals(ChipType.AB158x, rig.sdk.getChipType());
        assertTrue(rig.sdk.isPartnerExisting());
        LorvevelDeviceControl control = rig.sdk.getLorvevelDeviceControl();
        // A Result is used here, not call, because the status code itself is asserted.
        LorvevelRig.Result r = new LorvevelRig.Result();
        control.getBatteryInfo(r);
        r.await();
        assertEquals(LorvevelStatusCode.STATUS_SUCCESS, r.code);
        LorvevelBatteryInfo info = (LorvevelBatteryInfo) r.content();
        // The agent's level comes back as the master level and the partner's as the slave level.
        assertEquals(80, info.getMasterLevel());
        assertEquals(70, info.getSlaveLevel());
    }

    /** Settings written through the control are what the earbud later reports. */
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
        // A raw frame with type 0x5A and id 0x3031 is sent as is; the settings give 0x5B as the
        // type of the frame that answers it.
        byte[] cmd = LorvevelEarbud.frame(0x5A, 0x3031, 1, 1);
        Object resp = LorvevelRig.call(l -> c.sendCustomCommand(new LorvevelCmdSettings(cmd, (byte) 0x5B), l));
        // The answer is returned as raw bytes: the same payload in a 0x5B frame, with one more
        // byte, the value put under item 1 above.
        assertArrayEquals(LorvevelEarbud.frame(0x5B, 0x3031, 1, 1, 1), (byte[]) resp);
    }

    /** A lost answer ends the call with a timeout and frees the link for the next call. */
    @Test
    public void lostAnswerTimesOutAndTheQueueGoesOn() {
        rig = new LorvevelRig("AB1585").connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        // The earbud stays silent for this id, which the timeout below shows is the one the
        // touch-status query uses.
        rig.earbud.unanswered.add(0x2C83);
        LorvevelRig.Result r = new LorvevelRig.Result();
        c.getTouchStatus(r);
        r.await();
        assertEquals(LorvevelStatusCode.STATUS_TIMEOUT, r.code);
        rig.earbud.unanswered.clear();
        LorvevelRig.call(l -> c.setTouchStatus(1, l));
        // Once answers flow again, both the set and the get succeed, so the timeout did not leave
        // the link blocked.
        assertEquals(1, LorvevelRig.call(c::getTouchStatus));
    }

    /** A touch value other than off or on is cancelled at once, so the calls after it still run. */
    @Test
    public void unsupportedTouchValueIsCancelled() {
        LorvevelDeviceControl c = on("AB1585");
        LorvevelRig.Result r = new LorvevelRig.Result();
        c.setTouchStatus(2, r);
        // A value of 2 is refused with a cancel instead of being sent, and the next call still
        // runs.
        assertEquals(LorvevelStatusCode.STATUS_CANCEL, r.await().code);
        LorvevelRig.call(l -> c.setTouchStatus(1, l));
    }

    /** ANC off ends once, on its last answer, so the calls queued after it get their own results. */
    @Test
    public void ancOffOn1562EndsOnce() {
        LorvevelDeviceControl c = on("AB1562");
        LorvevelAncSettings anc = new LorvevelAncSettings();
        anc.setFilter(LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal());
        anc.setGain(0.5);
        LorvevelRig.Result battery = new LorvevelRig.Result();
        // Two ANC settings are queued back to back with results nobody reads; the first is a
        // default settings object.
        c.setAncSetting(new LorvevelAncSettings(), false, new LorvevelRig.Result());
        c.setAncSetting(anc, false, new LorvevelRig.Result());
        c.getBatteryInfo(battery);
        // The battery call queued after them must get battery info, not an answer left over from
        // the ANC calls; the message shows what it got otherwise.
        assertTrue(String.valueOf(battery.await().content()), battery.content() instanceof LorvevelBatteryInfo);
    }

    /** A new name ends the call and lands in both earbuds' name NV key (libmmi and 1562 managers). */
    @Test
    public void setDeviceNameOn1568() {
        setDeviceName("AB1568");
    }

    @Test
    public void setDeviceNameOn1562() {
        setDeviceName("AB1562");
    }

    private void setDeviceName(String chip) {
        LorvevelDeviceControl c = on(chip);
        byte[] name = "Buds X".getBytes(StandardCharsets.UTF_8);
        // The call's result is the new name, and both earbuds then hold its UTF-8 bytes in the
        // same NV key.
        assertEquals("Buds X", call(l -> c.setDeviceName("Buds X", l)));
        assertArrayEquals(name, rig.earbud.agent.nv.get(0xF203));
        assertArrayEquals(name, rig.earbud.partner.nv.get(0xF203));
    }

    /** Auto play/pause set and read back through each chip family's manager. */
    @Test
    public void autoPlayPauseOn155x() {
        autoPlayPause("AB1555");
    }

    @Test
    public void autoPlayPauseOn1562() {
        autoPlayPause("AB1562");
    }

    @Test
    public void autoPlayPauseOn1568() {
        autoPlayPause("AB1568");
    }

    private void autoPlayPause(String chip) {
        LorvevelDeviceControl c = on(chip);
        assertEquals(true, call(l -> c.setAutoPlayPauseStatus(true, l)));
        // The read after the set must return true, the value just written.
        assertEquals(true, call(c::getAutoPlayPauseStatus));
    }

    /** ANC set with save ends once the ANC NV of both earbuds holds the new filter. */
    @Test
    public void ancSettingSavedOn158x() {
        ancSettingSaved("AB1585");
    }

    @Test
    public void ancSettingSavedOn1562() {
        ancSettingSaved("AB1562");
    }

    private void ancSettingSaved(String chip) {
        LorvevelDeviceControl c = on(chip);
        LorvevelAncSettings anc = new LorvevelAncSettings();
        anc.setFilter(LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal());
        anc.setGain(0.5);
        call(l -> c.setAncSetting(anc, true, l));
        // Byte 1 of the ANC NV value holds the filter, which is 2 for ANC2, on both agent and
        // partner.
        assertEquals(2, rig.earbud.agent.nv.get(0xE1E0)[1]);
        assertEquals(2, rig.earbud.partner.nv.get(0xE1E0)[1]);
    }

    /** Leakage detection reports the sealing of the agent (right) and the partner (left). */
    @Test
    public void sealingOn1568() {
        sealing("AB1568");
    }

    @Test
    public void sealingOn1562() {
        sealing("AB1562");
    }

    private void sealing(String chip) {
        LorvevelDeviceControl c = on(chip);
        // Only the partner is changed, to 2, so its value can be told apart from the agent's 1 in
        // the answer.
        rig.earbud.partner.sealing = 2;
        LorvevelSealingInfo sealing = (LorvevelSealingInfo) call(c::getSealingStatus);
        assertEquals(1, sealing.getRightSealing());
        assertEquals(2, sealing.getLeftSealing());
    }

    /** The 1562's find-me, multi-AI and share mode calls reach the earbud and read back. */
    @Test
    public void findMeMultiAiAndShareModeOn1562() {
        LorvevelDeviceControl c = on("AB1562");
        call(l -> c.setFindMyBuds(1, 3, l));
        // setFindMyBuds(1, 3) leaves three bytes of 1 in the agent's module entry, and the
        // behaviour 3 is read back below.
        assertArrayEquals(new byte[]{1, 1, 1}, rig.earbud.agent.modules.get(0x22));
        assertEquals(3, ((LorvevelMyBudsInfo) call(c::getFindMyBuds)).getBehavior());
        call(l -> c.setMultiAIStatus(2, l));
        assertEquals(2, call(c::getMultiAIStatus));
        call(l -> c.setShareMode((byte) 2, l));
        assertEquals(2, ((LorvevelShareModeInfo) call(c::getShareModeState)).getState());
    }
}
