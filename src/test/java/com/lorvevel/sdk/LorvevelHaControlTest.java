package com.lorvevel.sdk;

import static com.lorvevel.sdk.LorvevelRig.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelAudiogramPoint;
import com.lorvevel.sdk.api.message.LorvevelHaAEASetting;
import com.lorvevel.sdk.api.message.LorvevelHaAudiogramInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCompensationInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import earbuds.lorvevel.ShadowLorvevelDevice;

/** C5: hearing-aid settings, audiogram and compensation through LorvevelHaControl. */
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
        int[] tones = {250, 30, 500, 35, 1000, 40, 2000, 45, 3000, 50, 4000, 55, 6000, 60};
        rig.earbud.agent.nv.put(0xEF60, audiogram(tones));
        rig.earbud.partner.nv.put(0xEF60, audiogram(tones));
        rig.connect();
        assertTrue(rig.sdk.getAudioFeatureCapabilities().isHaSupport());
        HAControl ha = rig.sdk.getLorvevelHaControl();
        call(l -> ha.setAEASetting(new LorvevelHaAEASetting(true, true, 2, 3), l));
        LorvevelHaAEASetting aea = (LorvevelHaAEASetting) call(ha::getAEASetting);
        assertTrue(aea.getAeaOnOff());
        assertEquals(2, aea.getAeaNrLevel());
        LorvevelHaAudiogramInfo info = (LorvevelHaAudiogramInfo) call(ha::getAudiogramInfo);
        LorvevelAudiogramPoint[] left = info.getLeftAudiogram();
        assertEquals(7, left.length);
        assertEquals(1000, left[2].getFreq());
        assertEquals(40, left[2].getLevel());
        int[] fog = {30, 35, 40, 45, 50, 55, 60};
        LorvevelHaAudiogramInfo in = new LorvevelHaAudiogramInfo(left, info.getRightAudiogram(), fog, fog);
        LorvevelHaCompensationInfo comp = (LorvevelHaCompensationInfo) call(l -> ha.calculateHearingAidCompensation(in, l));
        assertEquals(comp.getLeftIndex(), comp.getRightIndex());
        assertEquals(50, comp.getUserEQ().getLeftBand().getBands().size());
    }
}
