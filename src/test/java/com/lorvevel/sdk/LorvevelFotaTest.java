package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ChipType;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lorvevel.ShadowLorvevelDevice;
import lorvevel.ShadowLorvevelGatt;

/** FOTA of a 1568 pair through AB1568FotaControl: versions, the battery rule, upgrade and commit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelFotaTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LorvevelRig rig;
    private final List<FotaStatus> states = new CopyOnWriteArrayList<>();
    /**
     * Progress is ignored; only status changes are recorded, because the tests wait on those
     * alone.
     */
    private final LorvevelFOTAControl.LorvevelFOTAStatusListener listener = new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
        @Override
        public void onFotaStatusChanged(FotaStatus s) {
            states.add(s);
        }

        @Override
        public void onFotaProgressChanged(int p) {
        }
    };

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    private FotaSettings settings() throws IOException {
        File f = tmp.newFile("fw.bin");
        byte[] image = Arrays.copyOf("3.0.0.0".getBytes(StandardCharsets.US_ASCII), 3000);
        Files.write(f.toPath(), image);
        // The same file is passed as both images of the Dual target.
        FotaSettings s = new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Dual, f.getPath(), f.getPath());
        // The threshold of 20 is what the low-battery test goes below, with a level of 10.
        s.setBatteryLevelThrd(20);
        s.setFotaMode(FotaSettings.FotaModeEnum.Background);
        return s;
    }

    @Test
    public void versionsUpgradeAndCommit() throws IOException {
        rig = new LorvevelRig("AB1568").connect();
        // The chip string AB1568 is reported as AB1568_V3.
        assertEquals(ChipType.AB1568_V3, rig.sdk.getChipType());
        LorvevelFOTAControl fota = rig.sdk.getLorvevelFotaControl();
        FotaInfo before = fota.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
        assertEquals("1.2.3.4", before.getFwVersion());
        assertTrue(fota.startDataTransfer(settings(), listener));
        LorvevelRig.await(() -> states.contains(FotaStatus.STATUS_REBOOT));
        // For this background-mode run, the agent has recorded FOTA mode 1 by the time the
        // transfer has ended.
        assertEquals(1, rig.earbud.agent.fotaMode);
        fota.applyNewFirmware(20);
        LorvevelRig.await(() -> states.contains(FotaStatus.STATUS_SUCCEED));
        // After the commit, the version reported is the string at the head of the image.
        assertEquals("3.0.0.0", fota.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual).getFwVersion());
    }

    /** Over an LE Audio link the control runs the LEA manager and its state machine, over GATT. */
    @Test
    @Config(shadows = {ShadowLorvevelDevice.class, ShadowLorvevelGatt.class})
    public void leAudioUpgradeOverGatt() throws IOException {
        // The link is opened over LE Audio, and this test's Config adds the GATT shadow it needs.
        rig = new LorvevelRig("AB1568").connect(ConnectionProtocol.PROTOCOL_LEA);
        LorvevelFOTAControl fota = rig.sdk.getLorvevelFotaControl();
        assertTrue(fota.startDataTransfer(settings(), listener));
        LorvevelRig.await(() -> states.contains(FotaStatus.STATUS_REBOOT));
        fota.applyNewFirmware(20);
        LorvevelRig.await(() -> states.contains(FotaStatus.STATUS_SUCCEED));
        assertEquals("3.0.0.0", rig.earbud.agent.version);
    }

    @Test
    public void lowBatteryStopsTheUpgradeBeforeAnyData() throws IOException {
        rig = new LorvevelRig("AB1568");
        // The battery is lowered before connect, so it is already below the threshold of 20 when
        // the upgrade checks it.
        rig.earbud.agent.battery = 10;
        rig.connect();
        LorvevelFOTAControl fota = rig.sdk.getLorvevelFotaControl();
        fota.startDataTransfer(settings(), listener);
        LorvevelRig.await(() -> states.contains(FotaStatus.BATTERY_LOW));
        // No image data reached the agent, so the check came before any transfer began.
        assertTrue(rig.earbud.agent.fotaImages.isEmpty());
    }
}
