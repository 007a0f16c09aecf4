package com.galvozo.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public final class FileUtils {

    /**
     * The prefix that readAsset strips to get the asset name.
     */
    public static final String ANDROID_ASSET_URI = "file:///android_asset/";

    private FileUtils() {
    }

    /**
     * Reads the whole file at the given path.
     */
    public static byte[] readFile(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Reads a file of the app's assets named as file:///android_asset/&lt;path&gt;.
     */
    public static byte[] readAsset(Context context, String uri) throws IOException {
        try (InputStream in = context.getAssets().open(uri.substring(ANDROID_ASSET_URI.length()))) {
            return in.readAllBytes();
        }
    }
}
