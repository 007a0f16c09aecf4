/*
 * Covers the device control's NV key, DSP and LE Audio broadcast calls against the rig's earbud.
 * The first test writes an NV key on the agent side and reads it back, suspends and resumes the
 * DSP, and sets a broadcast code, checking each effect in the earbud's own state. The second
 * registers a global listener that collects broadcast-source notifications. It then scans, selects
 * the second source reported, and plays and stops it, reading the BIS state after each step.
 */
package com.lorvevel.sdk;

import static com.lorvevel.sdk.LorvevelRig.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorvevel.ShadowLorvevelDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** NV keys, DSP suspend/resume and LE Audio broadcast calls of the 158x control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelNvDspBisTest {
    private LorvevelRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    @Test
    public void nvKeysDspAndBroadcast() {
        rig = new LorvevelRig("AB1585").connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        // The calls take an "is left" flag, so this targets whichever earbud is the agent; it is
        // false when the agent is the right one.
        boolean agentIsLeft = !rig.sdk.isAgentRightSideDevice();
        // 0xE100 is above 0x7FFF, so the short cast makes it negative; the lookup with 0xE100
        // below shows the earbud keys it by the unsigned value.
        call(l -> c.setNvkeyInfo(new LorvevelNvkeyInfo(agentIsLeft, (short) 0xE100, new byte[]{1, 2, 3}), l));
        assertArrayEquals(new byte[]{1, 2, 3}, rig.earbud.agent.nv.get(0xE100));
        LorvevelNvkeyInfo read = (LorvevelNvkeyInfo) call(l -> c.getNvkeyInfo(agentIsLeft, (short) 0xE100, l));
        assertArrayEquals(new byte[]{1, 2, 3}, read.getPayload());
        call(l -> c.suspendDsp(agentIsLeft, l));
        assertTrue(rig.earbud.agent.dspSuspended);
        call(l -> c.resumeDsp(agentIsLeft, l));
        assertEquals(false, rig.earbud.agent.dspSuspended);
        // Sixteen bytes, which the earbud must store unchanged.
        byte[] code = "0123456789ABCDEF".getBytes();
        call(l -> c.setLeAudioBroadcastCode(code, l));
        assertArrayEquals(code, rig.earbud.agent.broadcastCode);
    }

    /** A scan reports the sources in range; the one selected is the one played, until stopped. */
    @Test
    public void broadcastScanSelectAndPlay() {
        rig = new LorvevelRig("AB1585").connect();
        LorvevelDeviceControl c = rig.sdk.getLorvevelDeviceControl();
        // A copy-on-write list lets the listener add entries while the await below polls its size,
        // without extra locking.
        List<LorvevelLeAudioBroadcastSource> found = new CopyOnWriteArrayList<>();
        c.registerGlobalListener(new LorvevelDeviceListener() {
            @Override
            public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            }

            @Override
            public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                // Only source notifications are kept; other change events reach the same global
                // listener and are ignored.
                if (msg.getMsgID() == LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE) found.add((LorvevelLeAudioBroadcastSource) msg.getMsgContent());
            }
        });
        // The call returns once the scan is accepted; sources arrive later as change events, so
        // the test has to wait for them.
        call(l -> c.scanLeAudioBroadcastSource(1, l));
        LorvevelRig.await(() -> found.size() == 2);
        // The second source reported is the one the assertSame below ties to the earbud's entry at
        // index 1.
        LorvevelLeAudioBroadcastSource gate = found.get(1);
        assertEquals("Gate", gate.pbpInfo.name);
        call(l -> c.selectLeAudioBroadcastSource(gate, l));
        // The assertion checks the same instance, so the selection reached the earbud as its own
        // source object.
        assertSame(rig.earbud.broadcastSources.get(1), rig.earbud.agent.selectedSource);
        call(l -> c.playLeAudioBisSubGroup(new LorvevelLeAudioSubGroup(), l));
        // The BIS state reads 2 after play and 0 after stop; only these two values are checked.
        assertEquals(2, call(c::getLeAudioBisState));
        call(c::stopLeAudioBis);
        assertEquals(0, call(c::getLeAudioBisState));
    }
}
