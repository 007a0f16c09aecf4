package com.lorvevel.libfota155x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.sdk.LorvevelSDK;
import com.lorvevel.sdk.LorvevelSdkRig;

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

import earbuds.lorvevel.ShadowLorvevelDevice;

/** C8: FOTA of a 155x chip through LorvevelFotaMgrEx: erase, write, integrity, commit, reboot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelFotaMgrExTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LorvevelSdkRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    @Test
    public void singleUpgradeAndCommit() throws IOException {
        rig = new LorvevelSdkRig("AB1555").connect();
        byte[] modelNv = new byte[40];
        byte[] name = "LV-Buds".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, modelNv, 20, name.length);
        rig.earbud().agent.nv.put(0xF500, modelNv);
        File bin = tmp.newFile("fw155x.bin");
        Files.write(bin.toPath(), Arrays.copyOf("2.3.1".getBytes(StandardCharsets.US_ASCII), 6000));
        List<String> events = new CopyOnWriteArrayList<>();
        LorvevelLinker linker = LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker();
        String address = rig.earbud().address;
        LorvevelFotaMgrEx fota = new LorvevelFotaMgrEx("test155x", linker, new SppLinkParam(address));
        fota.addLorvevelFotaListener("test", new LorvevelFotaExListener() {
            @Override
            public void onProgressChanged(AgentPartnerEnum role, int progress) {
                events.add("progress" + progress);
            }

            @Override
            public void onTransferCompleted() {
                events.add("transferred");
            }

            @Override
            public void onCompleted() {
                events.add("completed");
            }

            @Override
            public void onRebooted() {
                events.add("rebooted");
            }

            @Override
            public void onFailed(int errorCode, int param) {
                events.add("failed" + errorCode);
            }

            @Override
            public void onAgentIsRight(boolean isRight) {
                events.add("right" + isRight);
            }

            @Override
            public void onRhoNotification(int status) {
                events.add("rho" + status);
            }
        });
        fota.setFilePath(bin.getPath());
        fota.start(new SppLinkParam(address), 20, false, false, false);
        LorvevelSdkRig.await(() -> events.contains("transferred") || events.stream().anyMatch(e -> e.startsWith("failed")));
        assertTrue(events.toString(), events.contains("transferred"));
        assertEquals(529, rig.earbud().agent.fotaState);
        assertTrue(events.stream().anyMatch(e -> e.startsWith("progress")));
        fota.startCommitProcess(20);
        LorvevelSdkRig.await(() -> events.contains("rebooted"));
        assertTrue(events.contains("completed"));
        assertEquals("2.3.1", rig.earbud().agent.version);
        fota.destroy();
    }
}
