/*
 * Runs a dual-chip firmware update in background mode through the FOTA control the SDK returns for
 * a dual-chip earbud. Two image files are written to a temporary folder, each with its own version
 * string and IC name. startDataTransfer sends both while the listener records status and progress,
 * and applyNewFirmware then commits them. The assertions cover the order of statuses, how progress
 * splits between the chips, how many bytes each chip received, and the version each earbud reports
 * at the end.
 */
package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lorvevel.ShadowLorvevelDevice;

/** Dual-chip FOTA through AB1568RelayFotaControl, in the background: each chip gets its own image, checked, committed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelRelayFotaTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LorvevelRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    /** An image: its version at the start, the IC name entry (type 0x20) in the header at 0x100, then data. */
    private File image(String name, String version, String icName) throws IOException {
        // The image is 6000 bytes: a header area up to offset 4096, then data.
        byte[] b = new byte[6000];
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, b, 0, v.length);
        byte[] ic = icName.getBytes(StandardCharsets.US_ASCII);
        // Offset 256 is 0x100. The type byte sits there, the length two bytes later, and the name
        // starts four bytes in.
        b[256] = 0x20;
        b[258] = (byte) ic.length;
        System.arraycopy(ic, 0, b, 260, ic.length);
        // Every byte from 4096 on holds the low byte of its own offset, so the data is not all
        // zeros.
        for (int i = 4096; i < b.length; i++) b[i] = (byte) i;
        File f = tmp.newFile(name);
        Files.write(f.toPath(), b);
        return f;
    }

    @Test
    public void dualChipUpgrade() throws IOException {
        rig = new LorvevelRig("AB1585_DUAL_CHIP").connect();
        LorvevelFOTAControl fota = rig.sdk.getLorvevelFotaControl();
        // The dual-chip name is what makes the SDK hand out the relay control.
        assertTrue(fota instanceof AB1568RelayFotaControl);
        // Copy-on-write lists let the listener add entries while the awaits read them.
        List<FotaStatus> states = new CopyOnWriteArrayList<>();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        LorvevelFOTAControl.LorvevelFOTAStatusListener listener = new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
            @Override
            public void onFotaStatusChanged(FotaStatus s) {
                states.add(s);
            }

            @Override
            public void onFotaProgressChanged(int p) {
                progress.add(p);
            }
        };
        // Each image names a different IC. The final version checks show the first image ends up
        // on the agent and the second on the partner.
        FotaSettings settings = new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Dual,
                image("left.bin", "2.0.0.1", "AB1585_DUAL_CHIP_BT").getPath(), image("right.bin", "2.0.0.2", "AB1585_DUAL_CHIP_ULL").getPath());
        settings.setBatteryLevelThrd(20);
        settings.setFotaMode(FotaSettings.FotaModeEnum.Background);
        // Returns true once the transfer starts; the work then runs as the await pumps the main
        // looper.
        assertTrue(fota.startDataTransfer(settings, listener));
        LorvevelRig.await(() -> states.contains(FotaStatus.STATUS_REBOOT));
        assertEquals(FotaStatus.STATUS_STARTED, states.get(0));
        // Background mode shows up on the agent as fotaMode 1.
        assertEquals(1, rig.earbud.agent.fotaMode);
        // The first chip counts to 50, the second from 50 on.
        assertTrue(progress.stream().anyMatch(p -> p > 0 && p < 50));
        assertTrue(progress.stream().anyMatch(p -> p > 50 && p < 100));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // Keys 1 and 2 each hold a whole 6000-byte image.
        assertEquals(6000, rig.earbud.agent.fotaImages.get(1).size());
        assertEquals(6000, rig.earbud.agent.fotaImages.get(2).size());
        fota.applyNewFirmware(20);
        LorvevelRig.await(() -> states.contains(FotaStatus.STATUS_SUCCEED));
        // The versions come from the start of each image, written by image() above.
        assertEquals("2.0.0.1", rig.earbud.agent.version);
        assertEquals("2.0.0.2", rig.earbud.partner.version);
    }
}
