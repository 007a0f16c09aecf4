package com.lorvevel.sdk;

import static com.lorvevel.sdk.LorvevelRig.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelAudiogramPoint;
import com.lorvevel.sdk.api.message.LorvevelHaAEASetting;
import com.lorvevel.sdk.api.message.LorvevelHaAudiogramInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCompensationInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lorvevel.ShadowLorvevelDevice;

/** Hearing-aid settings, audiogram and compensation through LorvevelHaControl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelHaControlTest {
    private LorvevelRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    /** NV 0xEF60 records: 01, frequency x100 (int32 LE), hearing level x100 (int16 LE). */
    private static byte[] audiogram(int... freqAndDb) {
        ByteBuffer b = ByteBuffer.allocate(freqAndDb.length / 2 * 7).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < freqAndDb.length; i += 2) b.put((byte) 1).putInt(freqAndDb[i] * 100).putShort((short) (freqAndDb[i + 1] * 100));
        return b.array();
    }

    @Test
    public void hearingAidSettingsAudiogramAndCompensation() {
        rig = new LorvevelRig("AB1585");
        rig.earbud.agent.modules.put(0x27, new byte[]{0x02});
        // The agent is the right earbud: a mild loss on the left, a severe one on the right.
        rig.earbud.partner.nv.put(0xEF60, audiogram(125, 30, 250, 35, 500, 40, 1000, 45, 2000, 50, 3000, 55, 8000, 60));
        rig.earbud.agent.nv.put(0xEF60, audiogram(125, 90, 250, 95, 500, 100, 1000, 105, 2000, 110, 3000, 115, 8000, 120));
        rig.connect();
        assertTrue(rig.sdk.getAudioFeatureCapabilities().isHaSupport());
        HAControl ha = rig.sdk.getLorvevelHaControl();
        call(l -> ha.setAEASetting(new LorvevelHaAEASetting(true, true, 2, 3), l));
        LorvevelHaAEASetting aea = (LorvevelHaAEASetting) call(ha::getAEASetting);
        assertTrue(aea.getAeaOnOff());
        assertEquals(2, aea.getAeaNrLevel());
        call(l -> ha.setHearThroughMode(2, l));
        LorvevelRig.Result mode = new LorvevelRig.Result();
        ha.getHearThroughMode(mode);
        assertEquals(LorvevelMessageID.HEAR_THROUGH_MODE, mode.await().msg.getMsgID());
        assertEquals(2, mode.content());
        LorvevelHaAudiogramInfo info = (LorvevelHaAudiogramInfo) call(ha::getAudiogramInfo);
        LorvevelAudiogramPoint[] left = info.getLeftAudiogram();
        LorvevelAudiogramPoint[] right = info.getRightAudiogram();
        assertEquals(7, left.length);
        assertEquals(500, left[2].getFreq());
        assertEquals(40, left[2].getLevel());
        assertEquals(500, right[2].getFreq());
        assertEquals(100, right[2].getLevel());
        int[] leftFog = {30, 35, 40, 45, 50, 55, 60};
        int[] rightFog = {40, 45, 50, 55, 60, 65, 70};
        LorvevelHaAudiogramInfo in = new LorvevelHaAudiogramInfo(left, right, leftFog, rightFog);
        LorvevelHaCompensationInfo comp = (LorvevelHaCompensationInfo) call(l -> ha.calculateHearingAidCompensation(in, l));
        // Thresholds 30..60 dB HL lie at 64..110 dB SPL, 40..70 at 79..126: the left's mean loss
        // 47.5 is below its lowest level (0), the right's 107.5 lies at level 4 (103..110). Each
        // gain is loss minus that level's SPL (64, 110), scaled so the largest is 10 dB: at 500 Hz
        // -24 * 10/34 on the left, -10 * 10/20 on the right.
        assertEquals(0, comp.getLeftIndex());
        assertEquals(4, comp.getRightIndex());
        assertEquals(Integer.valueOf(-7), comp.getUserEQ().getLeftBand().getBands().get(500));
        assertEquals(Integer.valueOf(-5), comp.getUserEQ().getRightBand().getBands().get(500));
        assertEquals(50, comp.getUserEQ().getRightBand().getBands().size());
    }
}
