package com.lorvevel.libpeq;

import com.lorvevel.libpeq.model.AudioPathRecord;
import com.lorvevel.libpeq.model.PeqUiExtDataStru;

import java.util.ArrayList;
import java.util.List;

/** What the PEQ manager last read from the device: the EQ table, the backup subset and the ext data read back. */
public class PeqMgrData {
    private final List<AudioPathRecord> mRecords = new ArrayList<>();
    private byte[] mBackupPeqSubsetContent = new byte[0];
    private PeqUiExtDataStru mBackupPeqUiExtStru;
    private byte[] mPeqCoefTargetNvKey = new byte[0];

    public final int getEqRecordSize() { return mRecords.size(); }

    public final AudioPathRecord getEqRecord(int i) {
        return i >= 0 && i < mRecords.size() ? mRecords.get(i) : null;
    }

    public final List<AudioPathRecord> getEqRecordtList() { return mRecords; }

    /** 1-based position of the EQ of that category in the table, or -1. */
    public final int getEqIndex(int categoryId) {
        for (int i = 0; i < mRecords.size(); i++) if (mRecords.get(i).catID == categoryId) return i + 1;
        return -1;
    }

    public final PeqUiExtDataStru getBackupPeqUiExtStru() { return mBackupPeqUiExtStru; }
    final void setBackupPeqUiExtStru(PeqUiExtDataStru s) { mBackupPeqUiExtStru = s; }
    public final byte[] getPeqCoefTargetNvKey() { return mPeqCoefTargetNvKey; }
    final void setPeqCoefTargetNvKey(byte[] key) { mPeqCoefTargetNvKey = key; }
    public final byte[] getBackupPeqSubsetContent() { return mBackupPeqSubsetContent; }
    public final void setBackupPeqSubsetContent(byte[] content) { mBackupPeqSubsetContent = content; }
}
