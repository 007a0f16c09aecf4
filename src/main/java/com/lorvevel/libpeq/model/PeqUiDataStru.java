package com.lorvevel.libpeq.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * The bands of a custom EQ as the app edits them, and its master gain. Kept on the device as
 * [band count][per band: type, freq float, bw float, gain float, enable][master gain float], LE.
 */
public class PeqUiDataStru {
    private final PeqBandInfo[] mBands;
    private float mMasterGain;

    public PeqUiDataStru(PeqBandInfo[] bands) {
        mBands = bands;
    }

    public final List<PeqBandInfo> getPeqBandInfoList() { return Arrays.asList(mBands); }
    public final void setMasterGain(double gain) { mMasterGain = (float) gain; }
    public final float getMasterGain() { return mMasterGain; }

    public final byte[] getRaw() {
        ByteBuffer b = ByteBuffer.allocate(1 + mBands.length * PeqBandInfo.RAW_SIZE + 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) mBands.length);
        for (PeqBandInfo i : mBands) {
            b.put(i.getBandType()).putFloat(i.getFreq()).putFloat(i.getBw()).putFloat(i.getGain()).put(i.getEnable());
        }
        b.putFloat(mMasterGain);
        return b.array();
    }

    /** The structure from getRaw(), or null when the bytes do not hold one. */
    public static PeqUiDataStru parse(byte[] raw) {
        if (raw == null || raw.length < 1) return null;
        int n = raw[0] & 0xFF;
        if (raw.length < 1 + n * PeqBandInfo.RAW_SIZE + 4) return null;
        ByteBuffer b = ByteBuffer.wrap(raw, 1, raw.length - 1).order(ByteOrder.LITTLE_ENDIAN);
        PeqBandInfo[] bands = new PeqBandInfo[n];
        for (int i = 0; i < n; i++) bands[i] = new PeqBandInfo(b.get(), b.getFloat(), b.getFloat(), b.getFloat(), b.get());
        PeqUiDataStru s = new PeqUiDataStru(bands);
        s.setMasterGain(b.getFloat());
        return s;
    }
}
