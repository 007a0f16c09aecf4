/*
 * Drives LorvevelFotaMgrEx against the simulated earbud of LorvevelSdkRig and checks both what the
 * listener reports and the state left on the simulated agent and partner. A test builds the rig,
 * usually connects the SDK's link, writes an image whose first bytes are a version string, starts
 * the manager and polls with LorvevelSdkRig.await until an event appears. Events turns every
 * callback into a string in a shared list for that polling. Most flows go through transfer and
 * then a commit, and the rig's recorded version shows whether the image took effect. tearDown
 * closes the rig even when a test fails midway.
 */
package com.lorvevel.libfota155x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblinker.physical.gatt.GattController;
import com.lorvevel.sdk.LorvevelSDK;
import com.lorvevel.sdk.LorvevelSdkRig;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

/** FOTA of a 155x chip through LorvevelFotaMgrEx (over SPP and over GATT): erase, write, integrity, commit, reboot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelFotaMgrExTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LorvevelSdkRig rig;

    @After
    public void tearDown() {
        // Guarded because a test may fail before the rig exists.
        if (rig != null) rig.close();
    }

    @Test
    public void singleUpgradeAndCommit() throws IOException {
        // connect() opens the SDK's own link, whose linker this test then passes to the manager.
        rig = new LorvevelSdkRig("AB1555").connect();
        LorvevelLinker linker = LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker();
        upgrade(linker, new SppLinkParam(rig.earbud().address));
    }

    /** An image larger than the device's partition fails at erase; the link is freed for the SDK's next call. */
    @Test
    public void tooLargeImageFailsAndFreesTheLink() throws IOException {
        rig = new LorvevelSdkRig("AB1555").connect();
        // 4096 bytes of room against the 6000-byte image below, so the erase fails before any data
        // is sent.
        rig.earbud().agent.flashSize = 4096;
        giveModelName();
        File bin = tmp.newFile("big.bin");
        // A 6000-byte file: five ASCII version bytes, then zero padding.
        Files.write(bin.toPath(), Arrays.copyOf("2.3.1".getBytes(StandardCharsets.US_ASCII), 6000));
        List<String> events = new CopyOnWriteArrayList<>();
        String address = rig.earbud().address;
        LorvevelFotaMgrEx fota = new LorvevelFotaMgrEx("test155x", LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker(), new SppLinkParam(address));
        fota.addLorvevelFotaListener("test", new Events(events));
        fota.setFilePath(bin.getPath());
        fota.start(new SppLinkParam(address), 20, false, false, false);
        // Waits on any failure code, since only the prefix is known.
        LorvevelSdkRig.await(() -> events.stream().anyMatch(e -> e.startsWith("failed")));
        assertTrue(events.toString(), !events.contains("transferred"));
        // This is the version the rig starts with, so nothing was written.
        assertEquals("1.2.3.4", rig.earbud().agent.version);
        int[] level = {-1};
        // A later SDK read that succeeds with the agent's battery level of 80 shows the failed
        // upgrade left the link usable.
        LorvevelSDK.getInst().getLorvevelDeviceControl().getBatteryInfo(new LorvevelDeviceListener() {
            @Override
            public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                level[0] = ((LorvevelBatteryInfo) msg.getMsgContent()).getMasterLevel();
            }

            @Override
            public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            }
        });
        LorvevelSdkRig.await(() -> level[0] >= 0);
        assertEquals(80, level[0]);
        fota.destroy();
    }

    /** TWS: the partner's image goes through the agent first, then both wait for one commit. */
    @Test
    public void twsUpgradeAndCommit() throws IOException {
        rig = new LorvevelSdkRig("AB1555").connect();
        giveModelName();
        File right = tmp.newFile("right.bin");
        // Two 5000-byte images, one for each file given to setFilePath.
        Files.write(right.toPath(), Arrays.copyOf("2.4.0".getBytes(StandardCharsets.US_ASCII), 5000));
        File left = tmp.newFile("left.bin");
        Files.write(left.toPath(), Arrays.copyOf("2.4.1".getBytes(StandardCharsets.US_ASCII), 5000));
        List<String> events = new CopyOnWriteArrayList<>();
        SppLinkParam link = new SppLinkParam(rig.earbud().address);
        LorvevelFotaMgrEx fota = new LorvevelFotaMgrEx("test155x", LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker(), link);
        fota.addLorvevelFotaListener("test", new Events(events));
        fota.setFilePath(right.getPath(), left.getPath());
        // Same call as for a single image, except that the fourth argument is true.
        fota.start(link, 20, false, true, false);
        // Stops early on a failure, and the assertion then prints the events.
        LorvevelSdkRig.await(() -> events.contains("transferred") || events.stream().anyMatch(e -> e.startsWith("failed")));
        assertTrue(events.toString(), events.contains("transferred"));
        // The partner ends the transfer in state 785; the role-switch test starts its agent in
        // that same state.
        assertEquals(785, rig.earbud().partner.fotaState);
        fota.startCommitProcess(20);
        LorvevelSdkRig.await(() -> events.contains("rebooted"));
        // One commit finishes both earbuds, and each reports the version its image began with.
        assertEquals("2.4.0", rig.earbud().agent.version);
        assertEquals("2.4.1", rig.earbud().partner.version);
        fota.destroy();
    }

    /** Only the agent holds a TWS image ready to commit: the pair switches roles, so the partner holds it. */
    @Test
    public void twsRoleSwitch() {
        rig = new LorvevelSdkRig("AB1555").connect();
        giveModelName();
        // Only the agent is put in the state a TWS transfer leaves the partner in; no image file
        // is set.
        rig.earbud().agent.fotaState = 785;
        List<String> events = new CopyOnWriteArrayList<>();
        SppLinkParam link = new SppLinkParam(rig.earbud().address);
        LorvevelFotaMgrEx fota = new LorvevelFotaMgrEx("test155x", LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker(), link);
        fota.addLorvevelFotaListener("test", new Events(events));
        fota.start(link, 20, false, true, false);
        // Ends on the first rho or failure event.
        LorvevelSdkRig.await(() -> events.stream().anyMatch(e -> e.startsWith("rho") || e.startsWith("failed")));
        // Exactly one rho event with status 0 is expected; the events list serves as the failure
        // message.
        assertEquals(events.toString(), 1, events.stream().filter("rho0"::equals).count());
        assertEquals(785, rig.earbud().partner.fotaState);
        // The states swapped places: the partner now holds 785 and the agent holds 0xFFFF.
        assertEquals(0xFFFF, rig.earbud().agent.fotaState);
        fota.destroy();
    }

    /** The same FOTA over a GATT link (GattController) that the manager opens itself. */
    @Test
    @Config(shadows = {ShadowLorvevelDevice.class, ShadowLorvevelGatt.class})
    public void singleUpgradeOverGatt() throws IOException {
        // No connect(): the manager opens the GATT link itself on a fresh LorvevelLinker.
        rig = new LorvevelSdkRig("AB1555");
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the GATT path isn't refused for missing permissions;
        // gattOpenThatCannotConnectFails covers the case without them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        upgrade(new LorvevelLinker(app), new GattLinkParam(rig.earbud().address));
    }

    /** A commit whose threshold is above the battery level is refused: the image stays uncommitted. */
    @Test
    public void lowBatteryRefusesTheCommit() throws IOException {
        rig = new LorvevelSdkRig("AB1555").connect();
        List<String> events = new CopyOnWriteArrayList<>();
        LorvevelFotaMgrEx fota = transfer(LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker(), new SppLinkParam(rig.earbud().address), events);
        // Lowered only after the transfer, so only the commit sees it: 10 is below the threshold
        // of 20 passed to startCommitProcess.
        rig.earbud().agent.battery = 10;
        fota.startCommitProcess(20);
        LorvevelSdkRig.await(() -> events.stream().anyMatch(e -> e.startsWith("failed")));
        assertEquals("1.2.3.4", rig.earbud().agent.version);
        // Still the state a finished transfer leaves, as transfer asserts.
        assertEquals(529, rig.earbud().agent.fotaState);
        fota.destroy();
    }

    /** A GATT open whose connect throws (no Bluetooth permission) fails the link instead of throwing. */
    @Test
    public void gattOpenThatCannotConnectFails() {
        String address = "00:11:22:33:44:66";
        // Makes the shadow device throw SecurityException when it is used.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setShouldThrowSecurityExceptions(true);
        GattController gatt = new GattController(RuntimeEnvironment.getApplication());
        // open reports 0 and the controller stays closed, instead of the exception escaping.
        assertEquals(0, gatt.open(new GattLinkParam(address)));
        assertFalse(gatt.isOpened());
    }

    private void upgrade(LorvevelLinker linker, LinkParam link) throws IOException {
        List<String> events = new CopyOnWriteArrayList<>();
        LorvevelFotaMgrEx fota = transfer(linker, link, events);
        // A threshold of 20 is cleared by the rig's battery, which reads 80 in
        // tooLargeImageFailsAndFreesTheLink.
        fota.startCommitProcess(20);
        // completed must already be in the list by the time rebooted arrives.
        LorvevelSdkRig.await(() -> events.contains("rebooted"));
        assertTrue(events.contains("completed"));
        assertEquals("2.3.1", rig.earbud().agent.version);
        fota.destroy();
    }

    /** Sends a single image and waits until it waits for its commit. */
    private LorvevelFotaMgrEx transfer(LorvevelLinker linker, LinkParam link, List<String> events) throws IOException {
        giveModelName();
        // TemporaryFolder.newFile throws if the name already exists, so transfer can run at most
        // once per test.
        File bin = tmp.newFile("fw155x.bin");
        Files.write(bin.toPath(), Arrays.copyOf("2.3.1".getBytes(StandardCharsets.US_ASCII), 6000));
        LorvevelFotaMgrEx fota = new LorvevelFotaMgrEx("test155x", linker, link);
        fota.addLorvevelFotaListener("test", new Events(events));
        fota.setFilePath(bin.getPath());
        fota.start(link, 20, false, false, false);
        // Waits until the image is sent or any failure ends the flow.
        LorvevelSdkRig.await(() -> events.contains("transferred") || events.stream().anyMatch(e -> e.startsWith("failed")));
        assertTrue(events.toString(), events.contains("transferred"));
        // 529 is the agent's state after a single-image transfer awaiting its commit;
        // lowBatteryRefusesTheCommit checks that it stays there.
        assertEquals(529, rig.earbud().agent.fotaState);
        assertTrue(events.stream().anyMatch(e -> e.startsWith("progress")));
        return fota;
    }

    /** The model name NV key the 155x FOTA reads first (name at bytes 20..39 of the value). */
    private void giveModelName() {
        // 40 zero bytes; the 7-byte ASCII name fills offsets 20 to 26, and 27 to 39 stay zero.
        byte[] modelNv = new byte[40];
        byte[] name = "LV-Buds".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, modelNv, 20, name.length);
        // Stored on the agent under key 0xF500, replacing any earlier value.
        rig.earbud().agent.nv.put(0xF500, modelNv);
    }

    /** Records what the app hears. */
    private static final class Events implements LorvevelFotaExListener {
        /**
         * Shared with the test. The callers pass a CopyOnWriteArrayList so callbacks can add
         * entries while await streams over the list.
         */
        private final List<String> mEvents;

        Events(List<String> events) {
            mEvents = events;
        }

        @Override
        public void onProgressChanged(AgentPartnerEnum role, int progress) {
            // One entry per progress step, for example progress50; transfer checks only the
            // prefix.
            mEvents.add("progress" + progress);
        }

        @Override
        public void onTransferCompleted() {
            mEvents.add("transferred");
        }

        @Override
        public void onCompleted() {
            mEvents.add("completed");
        }

        @Override
        public void onRebooted() {
            mEvents.add("rebooted");
        }

        @Override
        public void onFailed(int errorCode, int param) {
            // The code is appended, for example failed3 for code 3, so tests match on the failed
            // prefix.
            mEvents.add("failed" + errorCode);
        }

        @Override
        public void onAgentIsRight(boolean isRight) {
            mEvents.add("right" + isRight);
        }

        @Override
        public void onRhoNotification(int status) {
            // twsRoleSwitch expects exactly one rho0 entry.
            mEvents.add("rho" + status);
        }
    }
}
