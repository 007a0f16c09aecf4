package com.lorvevel.liblogdump;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.sdk.LorvevelSDK;
import com.lorvevel.sdk.LorvevelSdkRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lorvevel.ShadowLorvevelDevice;

/** Log dump over the linker: offline-log switch and regions, the minidump, and the streamed logs, each into its file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelDumpMgrTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Every listener call, as "name[arguments]". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private LorvevelSdkRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    private LorvevelDumpMgr connect() {
        rig = new LorvevelSdkRig("AB1585").connect();
        // The proxy records every interface method the same way and returns null; Arrays.toString
        // renders the arguments, so an enum appears by name, as in onDumpAddrLength[...,
        // Mini_Dump, 1].
        LorvevelDumpListener listener = (LorvevelDumpListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LorvevelDumpListener.class}, (p, m, a) -> {
                    events.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    return null;
                });
        String address = rig.earbud().address;
        // The manager is handed the host that the SDK's linker holds for this earbud's address, so
        // it talks over the same connection the rig opened.
        return new LorvevelDumpMgr(address, LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker().getHost(address),
                listener, new SppLinkParam(address), app);
    }

    /**
     * Counting is by prefix, so a prefix ending in "[" tells onLog[ apart from onLogCount[.
     */
    private long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    /** The bytes of the file MediaStore holds under that name. */
    private byte[] written(String name) throws IOException {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor c = app.getContentResolver().query(files, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            // A missing row fails here with the file name as the message, rather than further on
            // when the cursor is read.
            assertTrue(name, c.moveToFirst());
            return Files.readAllBytes(Paths.get(c.getString(0)));
        }
    }

    @Test
    public void offlineLogSwitchAndMinidumpToFile() throws IOException {
        LorvevelDumpMgr mgr = connect();
        mgr.setOfflinelogStatus((byte) 1);
        mgr.queryOfflinelogStatus();
        // The query's answer, not the set call, is what is awaited; it carries the value 1 just
        // written.
        LorvevelSdkRig.await(() -> events.contains("onOfflineLogStatus[1]"));
        assertEquals(1, rig.earbud().offlineLog);

        mgr.getMimiDumpAddress();
        LorvevelSdkRig.await(() -> count("onDumpAddrLength") > 0);
        // The dump length is rounded up to whole 256-byte pages: for example, 1000 bytes gives
        // (1000 + 255) / 256 = 4 pages, which is 1024 bytes, and that rounded length is what
        // onDumpAddrLength reports.
        int pages = (rig.earbud().dumpMemory.length + 255) / 256;
        assertTrue(events.toString(), events.contains("onDumpAddrLength[" + pages * 256 + ", " + rig.earbud().dumpAddress + ", Mini_Dump, 1]"));
        mgr.startDump(rig.earbud().dumpAddress, pages * 256, "mini.bin", "dumps", true);
        // Each page read ends with one OnRespSuccess for StageReadPage, so the dump is complete
        // when their count equals the page count.
        LorvevelSdkRig.await(() -> count("OnRespSuccess[StageReadPage") == pages);
        mgr.stopDump();
        // The file holds the dump memory padded with zeros to the full page length that was
        // requested.
        assertArrayEquals(Arrays.copyOf(rig.earbud().dumpMemory, pages * 256), written("mini.bin"));
        mgr.destroy();
    }

    /** Regions of the stored logs; a kind the earbud keeps none of gets an answer without a region, which fails that call only. */
    @Test
    public void offlineRegionsAndAnAnswerWithoutOne() {
        LorvevelDumpMgr mgr = connect();
        mgr.queryDumpRegion(DumpTypeEnum.Mini_Dump);
        // The earbud keeps no minidump region here, so this call ends in an error; the two calls
        // after it must still get their own answers.
        LorvevelSdkRig.await(() -> count("onRespError[StageGetDumpRegionInfo") == 1);
        mgr.queryDumpRegion(DumpTypeEnum.Offline_Log);
        mgr.getExceptionLogAddress();
        // Each region is a start and end pair, where index 2 is the offline log and index 1 the
        // exception log.
        int[] offline = rig.earbud().dumpRegions.get(2);
        int[] exception = rig.earbud().dumpRegions.get(1);
        // Only one onDumpAddrLength is expected, because the failed minidump query produced none.
        LorvevelSdkRig.await(() -> count("onDumpAddrLength") == 1);
        assertTrue(events.toString(), events.contains("onOfflineLogRegion[" + offline[0] + ", " + offline[1] + ", Offline_Log]"));
        // The exception log is reported as a length, end minus start, followed by its start
        // address; the offline region is reported as its raw pair.
        assertTrue(events.contains("onDumpAddrLength[" + (exception[1] - exception[0]) + ", " + exception[0] + ", Exception_Log, 1]"));
        mgr.destroy();
    }

    /** ANC dump, online log and two-mic dump: the records the earbud streams reach their files. */
    @Test
    public void streamedLogsReachTheirFiles() throws IOException {
        LorvevelDumpMgr mgr = connect();
        mgr.startAncDump((byte) 0);
        // The ANC dump streams two records, each of which raises one onLogCount.
        LorvevelSdkRig.await(() -> count("onLogCount") == 2);
        mgr.stopAncDump((byte) 0);
        byte[] anc = written("anc_dump.bin");
        // Each record takes 42 bytes of the file, so two records give 84 bytes.
        assertEquals(2 * (6 + 36), anc.length);
        // The second record starts at byte 42; its first 16-bit sample sits little-endian at bytes
        // 48 and 49 and is sample 18, because each record's 36 bytes carry 18 samples.
        assertEquals(rig.earbud().micSamples[18], (short) ((anc[48] & 0xFF) | (anc[49] << 8)));

        mgr.startOnlineLogger("online.txt", "online");
        mgr.startOnlineDump();
        String[] lines = new String(rig.earbud().dumpMemory, StandardCharsets.US_ASCII).split("\n");
        // events is never cleared, so the two ANC counts are still there; the online dump adds one
        // onLogCount per line of the dump memory.
        LorvevelSdkRig.await(() -> count("onLogCount") == 2 + lines.length);
        mgr.stopOnlineDump();
        mgr.stopOnlineLogger();
        assertTrue(new String(written("online.txt"), StandardCharsets.US_ASCII).contains(lines[1]));

        mgr.startAirDump();
        // The "[" keeps onLogCount out of this count, so only the two two-mic records are counted.
        LorvevelSdkRig.await(() -> count("onLog[") == 2);
        mgr.stopAirDump();
        // The two-mic dump is not looked up through MediaStore but taken from
        // Documents/Lorvevel/2MicDump, where its first file is read.
        File[] twoMic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Lorvevel/2MicDump").listFiles();
        StringBuilder expected = new StringBuilder();
        // The expected text is the 36 samples in decimal, separated by spaces, with a newline
        // after indexes 17 and 35, giving one line per record.
        for (int i = 0; i < 36; i++) expected.append(rig.earbud().micSamples[i]).append(i % 18 == 17 ? "\n" : " ");
        assertEquals(expected.toString(), new String(Files.readAllBytes(twoMic[0].toPath()), StandardCharsets.US_ASCII));
        mgr.destroy();
    }
}
