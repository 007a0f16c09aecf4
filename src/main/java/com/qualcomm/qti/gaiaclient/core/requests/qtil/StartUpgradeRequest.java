/*
 * Loads a firmware image into memory and starts the upgrade plugin with it and the given options.
 * open picks the source from the Uri, run copies it into a byte array, and a failed open or read
 * leaves the array null.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3UpgradePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the firmware file of the Uri and starts the upgrade with it; a file that cannot be read starts nothing and is reported as a missing file.
 */
public class StartUpgradeRequest extends PluginRequest<V3UpgradePlugin, Void> {
    private static final String ASSET_PREFIX = "/android_asset/";
    private final Uri file;
    private final UpdateOptions options;

    public StartUpgradeRequest(Uri file, UpdateOptions options, RequestListener<Void, Void, Void> listener) {
        super(listener, QTILManager::getUpgradePlugin, null);
        this.file = file;
        this.options = options;
    }

    @Override
    protected void run(Context context, V3UpgradePlugin plugin) {
        // Stays null if opening or reading fails, and in that case null is what reaches
        // startUpgrade.
        byte[] data = null;
        try (InputStream stream = open(context)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at the end of the stream, which stops the copy, and each pass
            // appends only the bytes that were read.
            while ((count = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            data = bytes.toByteArray();
        } catch (IOException | SecurityException e) {
            Log.w("StartUpgradeRequest", "cannot read " + file + ": " + e.getMessage());
        }
        plugin.startUpgrade(data, options);
    }

    /**
     * A file: Uri or a plain path (no scheme) is read from the file system
     * (file:///android_asset/... from the assets), any other through the content resolver.
     */
    private InputStream open(Context context) throws IOException {
        String path = file.getPath();
        if ((file.getScheme() == null || "file".equals(file.getScheme())) && path != null) {
            if (path.startsWith(ASSET_PREFIX)) {
                return context.getAssets().open(path.substring(ASSET_PREFIX.length()));
            }
            return new FileInputStream(path);
        }
        InputStream stream = context.getContentResolver().openInputStream(file);
        // openInputStream can return null, and turning that into an IOException sends it down the
        // same path as an unreadable file.
        if (stream == null) {
            throw new IOException("no content");
        }
        return stream;
    }
}
