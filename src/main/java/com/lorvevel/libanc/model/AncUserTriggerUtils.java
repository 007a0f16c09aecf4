/*
 * Loads the calibration parameters from a key=value text file into a static map, keeps an output
 * folder, and checks the version and filter entries. All state is static, so the values from the
 * last init are shared by every caller. init must run before checkInputParaFile, which reads the
 * map and sets the filter index that LorvevelAncMgr reports after a calibration update.
 */
package com.lorvevel.libanc.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The calibration parameters of the user-triggered ANC: a text file of "key=value" lines
 * (version, filter, ...) read from the input path; results go to the output folder.
 */
public class AncUserTriggerUtils {
    /**
     * Compared with the file's version entry.
     */
    static final int LIB_VERSION = 1;

    /**
     * Set by each failing init and cleared by a successful one.
     */
    public static String gAncUserTriggerErrorMsg = "";
    /**
     * Reported as the active filter after a successful coefficient update or factory restore.
     */
    public static int gAncUserTriggerFilterIndex = 1;
    private static final Map<String, String> sParams = new HashMap<>();
    private static String sOutputPath;

    public static boolean init(String inputPath, String outputPath) {
        // Cleared first, so a failed init leaves no parameters from an earlier file.
        sParams.clear();
        if (inputPath == null || !new File(inputPath).canRead()) {
            gAncUserTriggerErrorMsg = "input file not readable: " + inputPath;
            return false;
        }
        // A missing folder is created together with its parents; an existing path that is not a
        // directory fails.
        if (outputPath == null || !(new File(outputPath).isDirectory() || new File(outputPath).mkdirs())) {
            gAncUserTriggerErrorMsg = "output folder not usable: " + outputPath;
            return false;
        }
        try (BufferedReader r = new BufferedReader(new FileReader(inputPath))) {
            String line;
            while ((line = r.readLine()) != null) {
                int eq = line.indexOf('=');
                // Lines without '=' or starting with it are skipped. Keys and values are trimmed,
                // and a later duplicate key replaces the earlier one: " filter = 2 " stores filter
                // as "2".
                if (eq > 0) sParams.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            gAncUserTriggerErrorMsg = e.getMessage();
            return false;
        }
        // After a failed init, the path from the last successful init is kept.
        sOutputPath = outputPath;
        gAncUserTriggerErrorMsg = "";
        return true;
    }

    public static int getLibVersion() {
        return LIB_VERSION;
    }

    public static String getOutputPath() {
        return sOutputPath;
    }

    /** 0 when the parameters are usable, 1 when a parameter is missing or not a number, 2 on a version mismatch. */
    public static int checkInputParaFile() {
        try {
            // A missing entry reaches parseInt as null and throws NumberFormatException, which
            // returns 1.
            int version = Integer.parseInt(sParams.get("version"));
            // The filter index is stored before the version is compared, so "version=2" returns 2
            // yet still changes it. A bad filter entry returns 1 and leaves the index unchanged.
            gAncUserTriggerFilterIndex = Integer.parseInt(sParams.get("filter"));
            return version == LIB_VERSION ? 0 : 2;
        } catch (RuntimeException e) {
            return 1;
        }
    }
}
