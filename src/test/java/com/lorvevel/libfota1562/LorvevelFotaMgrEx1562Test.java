/*
 * Runs a firmware upgrade of a 1562 earbud through LorvevelFotaMgrEx1562 on the link that
 * LorvevelSdkRig connects, once for a single earbud and once for a TWS pair. The shared helper
 * upgrade builds the rig and writes images whose first bytes are a version string padded with
 * zeros. It records every listener callback as a short string in one list, starts the transfer and
 * waits for "transferred" or any failure. It then checks the earbud's state and commits, after
 * which the tests read the versions the earbud holds. The rig is kept in a field so tearDown
 * closes it even when an assertion fails partway through.
 */
package com.lorvevel.libfota1562;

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

import lorvevel.ShadowLorvevelDevice;

/** FOTA of the 1562 chip through LorvevelFotaMgrEx1562 over the SDK's link: transfer, then commit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelFotaMgrEx1562Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LorvevelSdkRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    @Test
    public void singleUpgradeAndCommit() throws IOException {
        upgrade(false);
        // The agent now reports the string at the head of fw1562.bin, so the committed image is
        // the one that was sent.
        assertEquals("4.1.0.2", rig.earbud().agent.version);
    }

    /** TWS: the partner's image goes through the agent (relayed commands), then one commit for both. */
    @Test
    public void twsUpgradeAndCommit() throws IOException {
        upgrade(true);
        assertEquals("4.1.0.2", rig.earbud().agent.version);
        // The partner reports the head of fw1562L.bin, so the second path given to setFilePath
        // reached the partner rather than the agent.
        assertEquals("4.1.0.3", rig.earbud().partner.version);
    }

    private void upgrade(boolean tws) throws IOException {
        rig = new LorvevelSdkRig("AB1562").connect();
        File bin = tmp.newFile("fw1562.bin");
        // Arrays.copyOf pads the seven ASCII bytes with zeros up to 9000, so the version string
        // sits at offset 0 and the rest of the image is empty.
        Files.write(bin.toPath(), Arrays.copyOf("4.1.0.2".getBytes(StandardCharsets.US_ASCII), 9000));
        File left = tmp.newFile("fw1562L.bin");
        Files.write(left.toPath(), Arrays.copyOf("4.1.0.3".getBytes(StandardCharsets.US_ASCII), 9000));
        // The list is copy-on-write because listener callbacks append to it while await's lambdas
        // stream over it.
        List<String> events = new CopyOnWriteArrayList<>();
        LorvevelLinker linker = LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker();
        String address = rig.earbud().address;
        LorvevelFotaMgrEx1562 fota = new LorvevelFotaMgrEx1562(address, linker, new SppLinkParam(address));
        fota.addLorvevelFotaListener("test", new LorvevelFotaExListener1562() {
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
            public void onFailed(int errorCode, int error1562Code) {
                events.add("failed" + errorCode);
            }

            @Override
            public void onAgentIsRight(boolean isRight) {
                events.add("right" + isRight);
            }
        });
        // In TWS the partner's image path goes second; the single call passes only the agent's
        // image.
        if (tws) fota.setFilePath(bin.getPath(), left.getPath(), null);
        else fota.setFilePath(bin.getPath(), null);
        fota.start(new SppLinkParam(address), 20, false, tws, false);
        // Waiting on either outcome lets a failure end the wait at once, and the assertion below
        // then prints the event list with the failure code in it.
        LorvevelSdkRig.await(() -> events.contains("transferred") || events.stream().anyMatch(e -> e.startsWith("failed")));
        assertTrue(events.toString(), events.contains("transferred"));
        // The expected FOTA state the earbud holds after transfer differs between the TWS run and
        // the single run.
        assertEquals(tws ? 785 : 529, rig.earbud().agent.fotaState);
        assertTrue(events.contains("righttrue"));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("progress")));
        // The commit comes only after the transfer has been confirmed; "completed" is the last
        // event the test waits for.
        fota.startCommitProcess(20);
        LorvevelSdkRig.await(() -> events.contains("completed"));
    }
}
