package com.lorvevel.sdk;

import static com.lorvevel.sdk.LorvevelRig.call;
import static org.junit.Assert.assertEquals;

import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.utils.LorvevelEQBandType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import earbuds.lorvevel.ShadowLorvevelDevice;

/** C6: PEQ beyond the app: a custom EQ saved, read back as the running one, then a preset restored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelPeqControlTest {
    private LorvevelRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void customEqRunningSettingAndReset() {
        rig = new LorvevelRig("AB1585");
        rig.earbud.agent.nv.put(0xF330, new byte[]{1, 2, 1, 0, 2, 0});
        rig.connect();
        PEQControl peq = rig.sdk.getLorvevelEQControl();
        List<LorvevelEQSettings> all = (List<LorvevelEQSettings>) call(peq::getAllEQSettings);
        assertEquals(2, all.size());
        List<LorvevelEQPayload.EQIDParam> bands = new ArrayList<>();
        float[] freqs = {100, 1000, 8000};
        for (int i = 0; i < freqs.length; i++) {
            LorvevelEQPayload.EQIDParam p = new LorvevelEQPayload.EQIDParam();
            p.setBandType(LorvevelEQBandType.BAND_PASS.getValue());
            p.setFrequency(freqs[i]);
            p.setGainValue(i * 2 - 2);
            p.setQValue(2);
            bands.add(p);
        }
        LorvevelEQPayload payload = new LorvevelEQPayload();
        payload.setBandCount(3);
        payload.setIirParams(bands);
        payload.setAllSampleRates(new int[]{44100, 48000});
        payload.setIndex(101);
        call(l -> peq.setEQSetting(101, payload, true, l));
        List<LorvevelEQSettings> running = (List<LorvevelEQSettings>) call(peq::getRunningEQSetting);
        assertEquals(101, running.get(0).getCategoryId());
        assertEquals(3, running.get(0).getEqPayload().getIirParams().size());
        assertEquals(2f, running.get(0).getEqPayload().getIirParams().get(2).getGainValue(), 0.01);
        call(l -> peq.resetEQSetting(1, l));
        assertEquals(1, rig.earbud.agent.nv.get(0xF330)[0]);
    }
}
