/*
 * Attaches a CallbackPrinter and a FilePrinter to the shared LorvevelLogger and checks what each
 * receives. Text logged through a per-address logger reaches the callback with its tag and
 * address. Binary logged under a name reaches only the FilePrinter initialised with that
 * file_name, and only until that printer is destroyed. Both printers are removed in a finally
 * block, because LorvevelLogger.getInstance() is shared and a leftover printer would go on
 * receiving later logs.
 */
package com.lorvevel.liblogger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorvevel.liblogger.printer.CallbackPrinter;
import com.lorvevel.liblogger.printer.FilePrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/** The SDK's log lines reach a CallbackPrinter; raw dump bytes reach the FilePrinter named for them until it is destroyed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LorvevelPrintersTest {
    @Test
    public void printersReceiveTheLogs() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder text = new StringBuilder();
        // The callback appends every formatted line to text, which the first assertion searches.
        CallbackPrinter callback = new CallbackPrinter(text::append);
        // The per-address logger comes from LorvevelLoggerMgr, while printers are added to
        // LorvevelLogger.getInstance(); its lines still reach them, as the assertion on text
        // shows.
        LorvevelLogger logger = LorvevelLoggerMgr.getInstance().getLogger("00:11:22:33:44:55");
        LorvevelLogger.getInstance().addPrinter(callback);

        FilePrinter printer = new FilePrinter(app);
        HashMap<String, String> names = new HashMap<>();
        names.put("file_name", "race.bin");
        // init names the printer's file through the "file_name" entry and must report success
        // before any bytes are logged.
        assertTrue(printer.init(null, names));
        LorvevelLogger.getInstance().addPrinter(printer);
        try {
            logger.d("LorvevelLinker", "state = create a new host");
            LorvevelLogger.getInstance().logBinary("race.bin", new byte[]{5, 0x5B, 2, 0});
            // These bytes are logged under another name and must not reach race.bin.
            LorvevelLogger.getInstance().logBinary("other.bin", new byte[]{9});
            // Once destroyed, the printer's file is closed: later bytes no longer reach it.
            printer.destroy();
            LorvevelLogger.getInstance().logBinary("race.bin", new byte[]{7});
        } finally {
            LorvevelLogger.getInstance().removePrinter(callback);
            LorvevelLogger.getInstance().removePrinter(printer);
        }
        // A line shows up as tag, colon, the logger's address in brackets, then the message.
        assertTrue(text.toString().contains("LorvevelLinker:[00:11:22:33:44:55] state = create a new host"));
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor c = app.getContentResolver().query(files, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"race.bin"}, null)) {
            assertTrue(c.moveToFirst());
            // The file holds exactly the first four bytes, so neither the other.bin byte nor the
            // byte logged after destroy got in.
            assertArrayEquals(new byte[]{5, 0x5B, 2, 0}, Files.readAllBytes(Paths.get(c.getString(0))));
        }
    }
}
