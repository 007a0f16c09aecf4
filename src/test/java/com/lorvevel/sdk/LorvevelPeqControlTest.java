/*
 * Exercises the PEQ control against the EQ table kept in the agent's NV, comparing the table byte
 * for byte after each call. One test leaves a table read unanswered and replies by hand with a
 * short frame, expecting failure. Three tests start from withCustomEq, which seeds presets 1 and 2
 * and saves custom EQ 101. From there they read the running EQ, reset to a preset, or move entries
 * with replaceEQSetting. The last test seeds an entry the earbud has no ext data for and checks
 * that moving it is refused without touching the table.
 */
package com.lorvevel.sdk;

import static com.lorvevel.sdk.LorvevelRig.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.utils.LorvevelEQBandType;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import lorvevel.LorvevelEarbud;
import lorvevel.ShadowLorvevelDevice;

/** PEQ beyond the app: a custom EQ saved, read back as the running one, moved in the table, then a preset restored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelPeqControlTest {
    private LorvevelRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    /** A table read answered without its length and data fails the call instead of leaving it waiting. */
    @Test
    public void shortTableAnswerFailsTheCall() throws Exception {
        rig = new LorvevelRig("AB1585").connect();
        PEQControl peq = rig.sdk.getLorvevelEQControl();
        // The earbud gives no normal reply to 0x0A00, so the table request waits until the test
        // answers it by hand below.
        rig.earbud.unanswered.add(0x0A00);
        int sent;
        // The size is read under the list's own monitor, as in the await below.
        synchronized (rig.earbud.received) {
            sent = rig.earbud.received.size();
        }
        LorvevelRig.Result r = new LorvevelRig.Result();
        peq.getAllEQSettings(r);
        // Waits until one more frame has reached the earbud, so the reply below cannot arrive
        // before the SDK's request.
        LorvevelRig.await(() -> {
            synchronized (rig.earbud.received) {
                return rig.earbud.received.size() > sent;
            }
        });
        // The reply carries a single payload byte. The call must end with a failure delivered to
        // r, not hang until the 10 s await times out.
        rig.earbud.send(LorvevelEarbud.frame(0x5B, 0x0A00, (byte) 5));
        assertEquals(LorvevelStatusCode.STATUS_FAIL, r.await().code);
    }

    /** Connects to a pair with presets 1 and 2 in its EQ table and saves custom EQ 101 (3 bands), which then runs. */
    private PEQControl withCustomEq() {
        rig = new LorvevelRig("AB1585");
        // Seeded before connect() so the connection flows already see the table.
        rig.earbud.agent.nv.put(LorvevelEarbud.NV_PEQ_TABLE, new byte[]{1, 2, 1, 0, 2, 0});
        rig.connect();
        PEQControl peq = rig.sdk.getLorvevelEQControl();
        assertEquals(2, ((List<?>) call(peq::getAllEQSettings)).size());
        List<LorvevelEQPayload.EQIDParam> bands = new ArrayList<>();
        float[] freqs = {100, 1000, 8000};
        for (int i = 0; i < freqs.length; i++) {
            LorvevelEQPayload.EQIDParam p = new LorvevelEQPayload.EQIDParam();
            p.setBandType(LorvevelEQBandType.BAND_PASS.getValue());
            p.setFrequency(freqs[i]);
            // Gives gains of -2, 0 and 2 for i = 0, 1 and 2; the running-EQ test checks that the
            // third band reads back as 2.
            p.setGainValue(i * 2 - 2);
            p.setQValue(2);
            bands.add(p);
        }
        LorvevelEQPayload payload = new LorvevelEQPayload();
        // The band count matches the three entries in the list below.
        payload.setBandCount(3);
        payload.setIirParams(bands);
        payload.setAllSampleRates(new int[]{44100, 48000});
        payload.setIndex(101);
        // Saved under index 101 with the flag set to true; the tests below then find 101 as the
        // running EQ.
        call(l -> peq.setEQSetting(101, payload, true, l));
        return peq;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void customEqRunningSettingAndReset() {
        PEQControl peq = withCustomEq();
        // These four bytes are what the reset must copy: afterwards they appear under 0xF300 on
        // both agent and partner.
        rig.earbud.agent.nv.put(0xEFA0, new byte[]{9, 8, 7, 6});
        List<LorvevelEQSettings> running = (List<LorvevelEQSettings>) call(peq::getRunningEQSetting);
        assertEquals(101, running.get(0).getCategoryId());
        assertEquals(3, running.get(0).getEqPayload().getIirParams().size());
        // The gain is a float, so it is compared with a tolerance of 0.01.
        assertEquals(2f, running.get(0).getEqPayload().getIirParams().get(2).getGainValue(), 0.01);
        call(l -> peq.resetEQSetting(1, l));
        // Preset 1 runs again, the table keeps its three EQs, both earbuds get the backed-up coefficients.
        assertArrayEquals(new byte[]{1, 3, 1, 0, 2, 0, 101, 0}, rig.earbud.agent.nv.get(LorvevelEarbud.NV_PEQ_TABLE));
        assertArrayEquals(new byte[]{9, 8, 7, 6}, rig.earbud.agent.nv.get(0xF300));
        assertArrayEquals(new byte[]{9, 8, 7, 6}, rig.earbud.partner.nv.get(0xF300));
    }

    /** Moving the running custom EQ to the front, then onto the entry behind it: the running index follows it. */
    @Test
    @SuppressWarnings("unchecked")
    public void replaceMovesTheEqAndTheRunningIndex() {
        PEQControl peq = withCustomEq();
        // There are three entries now: both presets plus the custom EQ.
        assertEquals(3, ((List<LorvevelEQSettings>) call(peq::getAllEQSettings)).size());
        call(l -> peq.replaceEQSetting(101, 1, l));
        // The custom EQ takes the place of preset 1, and the table stays six bytes long.
        assertArrayEquals(new byte[]{1, 2, 101, 0, 2, 0}, rig.earbud.agent.nv.get(LorvevelEarbud.NV_PEQ_TABLE));
        call(l -> peq.replaceEQSetting(101, 2, l));
        // Moving it onto position 2 drops another entry, leaving four bytes with only 101 listed.
        assertArrayEquals(new byte[]{1, 1, 101, 0}, rig.earbud.agent.nv.get(LorvevelEarbud.NV_PEQ_TABLE));
    }

    /** A custom EQ whose ext data the earbud lacks cannot be moved: the call fails and the table stays. */
    @Test
    public void replaceWithoutExtDataFailsAndKeepsTheTable() {
        rig = new LorvevelRig("AB1585");
        // Entry 102 is listed but the earbud holds no ext data for it. The table is cloned on put
        // so the original array stays unchanged for the final comparison.
        byte[] table = {1, 2, 1, 0, 102, 5};
        rig.earbud.agent.nv.put(LorvevelEarbud.NV_PEQ_TABLE, table.clone());
        rig.connect();
        PEQControl peq = rig.sdk.getLorvevelEQControl();
        // A read before the replace; only its success is checked.
        call(peq::getRunningEQSetting);
        LorvevelRig.Result r = new LorvevelRig.Result();
        // Called directly, because the call helper would assert success.
        peq.replaceEQSetting(102, 1, r);
        assertEquals(LorvevelStatusCode.STATUS_FAIL, r.await().code);
        assertArrayEquals(table, rig.earbud.agent.nv.get(LorvevelEarbud.NV_PEQ_TABLE));
    }
}
