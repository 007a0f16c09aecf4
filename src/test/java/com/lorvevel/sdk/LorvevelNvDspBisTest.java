package com.lorvevel.sdk;

import static com.lorvevel.sdk.LorvevelRig.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import earbuds.lorvevel.ShadowLorvevelDevice;

/** C4: NV keys, DSP suspend/resume and LE Audio broadcast calls of the 158x control. */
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
        boolean agentIsLeft = !rig.sdk.isAgentRightSideDevice();
        call(l -> c.setNvkeyInfo(new LorvevelNvkeyInfo(agentIsLeft, (short) 0xE100, new byte[]{1, 2, 3}), l));
        assertArrayEquals(new byte[]{1, 2, 3}, rig.earbud.agent.nv.get(0xE100));
        LorvevelNvkeyInfo read = (LorvevelNvkeyInfo) call(l -> c.getNvkeyInfo(agentIsLeft, (short) 0xE100, l));
        assertArrayEquals(new byte[]{1, 2, 3}, read.getPayload());
        call(l -> c.suspendDsp(agentIsLeft, l));
        assertTrue(rig.earbud.agent.dspSuspended);
        call(l -> c.resumeDsp(agentIsLeft, l));
        assertEquals(false, rig.earbud.agent.dspSuspended);
        byte[] code = "0123456789ABCDEF".getBytes();
        call(l -> c.setLeAudioBroadcastCode(code, l));
        assertArrayEquals(code, rig.earbud.agent.broadcastCode);
        assertEquals(0, call(c::getLeAudioBisState));
    }
}
