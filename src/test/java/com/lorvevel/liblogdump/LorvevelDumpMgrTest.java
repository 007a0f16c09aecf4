package com.lorvevel.liblogdump;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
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

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import earbuds.lorvevel.ShadowLorvevelDevice;

/** C9: log dump over the linker: offline-log switch, minidump address and the minidump read into a file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowLorvevelDevice.class)
public class LorvevelDumpMgrTest {
    private LorvevelSdkRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    @Test
    public void offlineLogSwitchAndMinidumpToFile() throws IOException {
        rig = new LorvevelSdkRig("AB1585").connect();
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new CopyOnWriteArrayList<>();
        int[] dump = new int[2];
        LorvevelDumpListener listener = (LorvevelDumpListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LorvevelDumpListener.class}, (p, m, a) -> {
                    events.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    if (m.getName().equals("onDumpAddrLength") && a[2] == DumpTypeEnum.Mini_Dump) {
                        dump[0] = (Integer) a[0];
                        dump[1] = (Integer) a[1];
                    }
                    return null;
                });
        String address = rig.earbud().address;
        LorvevelDumpMgr mgr = new LorvevelDumpMgr(address, LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker().getHost(address),
                listener, new SppLinkParam(address), app);
        mgr.setOfflinelogStatus((byte) 1);
        mgr.queryOfflinelogStatus();
        LorvevelSdkRig.await(() -> events.contains("onOfflineLogStatus[1]"));
        assertEquals(1, rig.earbud().offlineLog);

        mgr.getMimiDumpAddress();
        LorvevelSdkRig.await(() -> dump[0] > 0);
        assertEquals(rig.earbud().dumpAddress, dump[1]);
        mgr.startDump(dump[1], dump[0], "mini.bin", "dumps", true);
        int pages = dump[0] / 256;
        LorvevelSdkRig.await(() -> events.stream().filter(e -> e.startsWith("OnRespSuccess[StageReadPage")).count() == pages);
        mgr.stopDump();
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor c = app.getContentResolver().query(files, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"mini.bin"}, null)) {
            assertTrue(c.moveToFirst());
            byte[] written = Files.readAllBytes(Paths.get(c.getString(0)));
            assertArrayEquals(Arrays.copyOf(rig.earbud().dumpMemory, pages * 256), written);
        }
        mgr.destroy();
    }
}
