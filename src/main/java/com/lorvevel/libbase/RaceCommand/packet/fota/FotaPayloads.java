/*
 * Splits a FOTA job into the payload lists that the stages turn into packets, one packet per
 * payload. Erase and write both walk offsets from 0, so the addresses in the payloads are relative
 * to the start of the image.
 */
package com.lorvevel.libbase.RaceCommand.packet.fota;

import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Payloads of the FOTA steps shared by the chip libraries: start 0x1C08 [1, mode]; erase 0x1C12 [1][address LE32]
 * [4096 LE32] per 4 KB block; write 0x1C11 [1][offset LE32][length LE16][data] per 512 bytes;
 * integrity 0x1C01 [1, 1, storage]; compare file system 0x1C13 [1].
 */
public final class FotaPayloads {
    public static final int RACE_START = 0x1C08, RACE_ERASE = 0x1C12, RACE_WRITE = 0x1C11, RACE_INTEGRITY = 0x1C01, RACE_COMPARE_FS = 0x1C13;
    /**
     * BLOCK is the erase step and the size written into every erase payload; CHUNK is the most
     * image bytes that one write payload carries.
     */
    static final int BLOCK = 4096, CHUNK = 512;

    private FotaPayloads() {
    }

    /**
     * Wraps a single payload in a one-element list, which cannot be changed.
     */
    public static List<byte[]> one(byte... payload) {
        return Collections.singletonList(payload);
    }

    /**
     * Gives one 9-byte payload per started 4096-byte block. For example, length 10000 gives
     * addresses 0, 4096 and 8192, three payloads, while a length of 0 or less gives an empty list.
     */
    public static List<byte[]> erase(int length) {
        List<byte[]> out = new ArrayList<>();
        for (int a = 0; a < length; a += BLOCK) {
            byte[] p = new byte[9];
            p[0] = 1;
            System.arraycopy(Converter.intToByteArray(a), 0, p, 1, 4);
            System.arraycopy(Converter.intToByteArray(BLOCK), 0, p, 5, 4);
            out.add(p);
        }
        return out;
    }

    /**
     * Gives one payload per 512 image bytes, 7 header bytes plus the data. For example, a
     * 1200-byte image gives offsets 0, 512 and 1024, and the last chunk holds 176 bytes in a
     * 183-byte payload. An empty image gives an empty list.
     */
    public static List<byte[]> write(byte[] image) {
        List<byte[]> out = new ArrayList<>();
        for (int off = 0; off < image.length; off += CHUNK) {
            byte[] data = Arrays.copyOfRange(image, off, Math.min(image.length, off + CHUNK));
            byte[] p = new byte[7 + data.length];
            p[0] = 1;
            System.arraycopy(Converter.intToByteArray(off), 0, p, 1, 4);
            System.arraycopy(Converter.shortToBytes((short) data.length), 0, p, 5, 2);
            System.arraycopy(data, 0, p, 7, data.length);
            out.add(p);
        }
        return out;
    }
}
