package com.lorvevel.libpeq;

import com.lorvevel.libbase.stage.RaceStageMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libpeq.constant.Rate;
import com.lorvevel.libpeq.model.AudioPathRecord;
import com.lorvevel.libpeq.model.PeqBandInfo;
import com.lorvevel.libpeq.model.PeqUiDataStru;
import com.lorvevel.libpeq.model.PeqUiExtDataStru;
import com.lorvevel.libpeq.stage.PeqStageNv;
import com.lorvevel.libpeq.stage.PeqStageReadBackupSubsetContent;
import com.lorvevel.libutils.Converter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PEQ manager. The device keeps its EQs in NV: the table (NV_PEQ_TABLE: [running index]
 * [count][category, data slot]...), for each custom EQ slot its bands (NV_PEQ_UI + slot, see
 * PeqUiDataStru) and ext data (NV_PEQ_UI_EXT + slot, PeqUiExtDataStru.getRaw()), and the filter
 * coefficients the DSP runs (NV_PEQ_COEF + slot: per sample rate [rate id][band count]
 * [b0 b1 b2 a1 a2 as Q2.30 int32 LE]...). Each action ends with OnActionCompleted or OnActionError
 * (a stage that stops the queue, such as a refused write, fails the action it belongs to);
 * with TargetDeviceEnum.DUAL every write also goes to the partner through relay.
 */
public class LorvevelPeqMgr extends RaceStageMgr {
    public static final String LOCKER_KEY = "LorvevelPEQ";
    static final String LISTENER_KEY = "LorvevelPeqMgr";
    public static final int NV_PEQ_TABLE = 0xF330;
    public static final int NV_PEQ_UI = 0xF310;
    public static final int NV_PEQ_UI_EXT = 0xF320;
    public static final int NV_PEQ_COEF = 0xF300;
    static final int Q30 = 1 << 30;

    public enum Action {GetEqSetting, LoadUiData, ReadUiExtData, ReplacePEQSetting, ResetPEQSetting, SetPEQGroupIdx, UpdateAndSave, UpdateUiExtData}

    public enum TargetDeviceEnum {AGENT, DUAL}

    public final PeqMgrData gMgrPeqData = new PeqMgrData();
    public final LorvevelPeqListenerMgr gLorvevelPeqListenerMgr = new LorvevelPeqListenerMgr();
    private final Map<Rate, Double> mSampleRates = new TreeMap<>();
    private final Map<String, Action> mStageActions = new ConcurrentHashMap<>();
    private int mPeqIdx = 0;
    private volatile Action mAction;

    public LorvevelPeqMgr(String deviceAddr, AbstractHost host, LinkParam linkParam) {
        super("LorvevelPeqMgr", LISTENER_KEY, LOCKER_KEY, deviceAddr, host, linkParam);
    }

    public final void addListener(String key, LorvevelPeqListener listener) {
        gLorvevelPeqListenerMgr.addListener(key, listener);
    }

    @Override
    public final void destroy() {
        super.destroy();
        gLorvevelPeqListenerMgr.clearListener();
    }

    private LorvevelPeqListener all() {
        return gLorvevelPeqListenerMgr.all();
    }

    @Override
    protected final boolean handleNotification(int raceId, byte[] packet, int type) {
        return false;
    }

    @Override
    protected final void notifyResponseTimeout(String stageName) { all().OnResponseTimeout(stageName); }
    @Override
    protected final void notifyStopped(String stageName) { fail(mStageActions.getOrDefault(stageName, mAction)); }
    /** A stage's success is reported by the action's last stage. */
    @Override
    protected final void notifySuccess(String stageName) { }

    /** Number of EQs in the table last read. */
    public final int getPeqDefaultGroupNum() { return gMgrPeqData.getEqRecordSize(); }

    /** The running EQ's 1-based index in the table last read (0: EQ off). */
    public final int getPEQIdx() { return mPeqIdx; }

    public final void setSampleRates(Map<Rate, Double> rates) {
        mSampleRates.clear();
        mSampleRates.putAll(rates);
    }

    public final void addSampleRate(Rate rate, double value) {
        mSampleRates.put(rate, value);
    }

    private void nvRead(String name, int key, PeqStageNv.OnDone onDone) {
        mStageActions.put(name, mAction);
        addStage(new PeqStageNv(this, name, key, null, false, onDone));
    }

    /** Writes to the agent and, for DUAL, to the partner; the last write reports the action. */
    private void nvWrite(String name, int key, byte[] data, TargetDeviceEnum target, Action done) {
        boolean dual = target == TargetDeviceEnum.DUAL;
        Action owner = done != null ? done : mAction;
        mStageActions.put(name, owner);
        mStageActions.put(name + "Relay", owner);
        addStage(new PeqStageNv(this, name, key, data, false, d -> finish(dual ? null : done)));
        if (dual) addStage(new PeqStageNv(this, name + "Relay", key, data, true, d -> finish(done)));
    }

    private boolean finish(Action done) {
        if (done != null) all().OnActionCompleted(done);
        return true;
    }

    private boolean fail(Action action) {
        all().OnActionError(action);
        return false;
    }

    private byte[] tableRaw() {
        byte[] raw = new byte[2 + 2 * gMgrPeqData.getEqRecordSize()];
        raw[0] = (byte) mPeqIdx;
        raw[1] = (byte) gMgrPeqData.getEqRecordSize();
        for (int i = 0; i < gMgrPeqData.getEqRecordSize(); i++) {
            raw[2 + 2 * i] = (byte) gMgrPeqData.getEqRecord(i).catID;
            raw[3 + 2 * i] = (byte) gMgrPeqData.getEqRecord(i).offset;
        }
        return raw;
    }

    /** Reads the EQ table and the running index. */
    public final void updateGroupFlow() {
        mAction = Action.GetEqSetting;
        nvRead("PeqStageReadTable", NV_PEQ_TABLE, d -> {
            if (d.length < 2 || d.length < 2 + 2 * (d[1] & 0xFF)) return false;
            gMgrPeqData.getEqRecordtList().clear();
            mPeqIdx = d[0] & 0xFF;
            for (int i = 0; i < (d[1] & 0xFF); i++) {
                gMgrPeqData.getEqRecordtList().add(new AudioPathRecord(d[2 + 2 * i] & 0xFF, d[3 + 2 * i] & 0xFF));
            }
            return finish(Action.GetEqSetting);
        });
    }

    public final void setPeqGroupIdx(byte index) {
        mAction = Action.SetPEQGroupIdx;
        mPeqIdx = index & 0xFF;
        nvWrite("PeqStageSetGroupIdx", NV_PEQ_TABLE, tableRaw(), TargetDeviceEnum.AGENT, Action.SetPEQGroupIdx);
    }

    /** Reads the bands and then the ext data of the custom EQ in that data slot. */
    public final void loadPeqUiDataWithExtData(int slot, TargetDeviceEnum target) {
        mAction = Action.LoadUiData;
        nvRead("PeqStageLoadUiData", NV_PEQ_UI + slot, d -> {
            all().OnLoadPeqUiData(PeqUiDataStru.parse(d));
            return true;
        });
        nvRead("PeqStageLoadUiExtData", NV_PEQ_UI_EXT + slot, d -> {
            PeqUiExtDataStru ext = parseExt(d);
            all().OnLoadPeqUiExtData(ext);
            return ext != null && finish(Action.LoadUiData);
        });
    }

    public final void readUiExtData(int slot, TargetDeviceEnum target) {
        mAction = Action.ReadUiExtData;
        nvRead("PeqStageReadUiExtData", NV_PEQ_UI_EXT + slot, d -> {
            PeqUiExtDataStru ext = parseExt(d);
            gMgrPeqData.setBackupPeqUiExtStru(ext);
            return ext != null && finish(Action.ReadUiExtData);
        });
    }

    public final void updateUiExtData(int slot, PeqUiExtDataStru ext, TargetDeviceEnum target) {
        mAction = Action.UpdateUiExtData;
        nvWrite("PeqStageUpdateUiExtData", NV_PEQ_UI_EXT + slot, ext.getRaw(), target, Action.UpdateUiExtData);
    }

    /**
     * Puts the EQ of category fromCat at table position toIndex (1-based), and drops its old entry.
     * Its ext data is read first: without it the action fails before the table changes.
     */
    public final void replaceEqSetting(int fromCat, int toIndex) {
        mAction = Action.ReplacePEQSetting;
        int from = gMgrPeqData.getEqIndex(fromCat);
        AudioPathRecord to = gMgrPeqData.getEqRecord(toIndex - 1);
        if (from < 0 || to == null) {
            fail(Action.ReplacePEQSetting);
            return;
        }
        AudioPathRecord src = gMgrPeqData.getEqRecord(from - 1);
        nvRead("PeqStageReplaceReadUiExtData", NV_PEQ_UI_EXT + src.offset, d -> {
            if (parseExt(d) == null) return false;
            to.catID = src.catID;
            to.offset = src.offset;
            gMgrPeqData.getEqRecordtList().remove(from - 1);
            // The running EQ keeps its entry: the moved one stands at toIndex, the later ones move up one.
            if (mPeqIdx == from) mPeqIdx = toIndex;
            if (mPeqIdx > from) mPeqIdx--;
            nvWrite("PeqStageReplace", NV_PEQ_TABLE, tableRaw(), TargetDeviceEnum.AGENT, Action.ReplacePEQSetting);
            return true;
        });
    }

    /** Reads the backup of the default PEQ subset (NV 0xEFA0). */
    public final void readBackupSubsetContent() {
        mAction = Action.ResetPEQSetting;
        gMgrPeqData.setPeqCoefTargetNvKey(Converter.shortToBytes((short) NV_PEQ_COEF));
        addStage(new PeqStageReadBackupSubsetContent(this));
    }

    /** Restores the backed-up default coefficients and makes the preset the running EQ. */
    public final void resetPeqSubsetContent(int presetIndex, TargetDeviceEnum target) {
        mAction = Action.ResetPEQSetting;
        mPeqIdx = presetIndex;
        nvWrite("PeqStageResetSubset", NV_PEQ_COEF, gMgrPeqData.getBackupPeqSubsetContent(), target, null);
        nvWrite("PeqStageResetIdx", NV_PEQ_TABLE, tableRaw(), TargetDeviceEnum.AGENT, Action.ResetPEQSetting);
    }

    /**
     * Computes the coefficients of the bands for every sample rate set, writes them, and with
     * save also the bands, the ext data and the table (the EQ becomes entry targetPeqId and runs).
     */
    public final void UpdateAndSavePeqData(int slot, PeqUiDataStru ui, PeqUiExtDataStru ext, TargetDeviceEnum target, boolean save, byte targetPeqId) {
        mAction = Action.UpdateAndSave;
        nvWrite("PeqStageWriteCoef", NV_PEQ_COEF + slot, coefficients(ui), target, save ? null : Action.UpdateAndSave);
        if (!save) return;
        nvWrite("PeqStageWriteUiData", NV_PEQ_UI + slot, ui.getRaw(), target, null);
        nvWrite("PeqStageWriteUiExtData", NV_PEQ_UI_EXT + slot, ext.getRaw(), target, null);
        int index = targetPeqId & 0xFF;
        if (index > gMgrPeqData.getEqRecordSize()) {
            gMgrPeqData.getEqRecordtList().add(new AudioPathRecord(ext.getCategoryID(), slot));
            index = gMgrPeqData.getEqRecordSize();
        }
        mPeqIdx = index;
        nvWrite("PeqStageWriteTable", NV_PEQ_TABLE, tableRaw(), TargetDeviceEnum.AGENT, Action.UpdateAndSave);
    }

    static PeqUiExtDataStru parseExt(byte[] d) {
        if (d == null || d.length < 18) return null;
        ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
        PeqUiExtDataStru ext = new PeqUiExtDataStru();
        ext.setCategoryID(b.getInt());
        ext.setPayloadID(b.getInt());
        ext.setSampleRate(b.getInt());
        ext.setBandCount(b.getShort());
        ext.setMasterGain(b.getInt() / 100.0);
        return ext;
    }

    /** Peaking biquads (RBJ) of the enabled bands at each sample rate set. */
    final byte[] coefficients(PeqUiDataStru ui) {
        int bands = 0;
        for (PeqBandInfo band : ui.getPeqBandInfoList()) if (band.isEnable()) bands++;
        ByteBuffer b = ByteBuffer.allocate(mSampleRates.size() * (2 + bands * 20)).order(ByteOrder.LITTLE_ENDIAN);
        for (Map.Entry<Rate, Double> rate : mSampleRates.entrySet()) {
            b.put((byte) rate.getKey().getValue()).put((byte) bands);
            for (PeqBandInfo band : ui.getPeqBandInfoList()) {
                if (!band.isEnable()) continue;
                double a = Math.pow(10, band.getGain() / 40.0);
                double w0 = 2 * Math.PI * band.getFreq() / rate.getValue();
                double alpha = Math.sin(w0) / (2 * band.getQ());
                double a0 = 1 + alpha / a;
                double[] c = {(1 + alpha * a) / a0, -2 * Math.cos(w0) / a0, (1 - alpha * a) / a0, -2 * Math.cos(w0) / a0, (1 - alpha / a) / a0};
                for (double v : c) b.putInt((int) Math.round(v * Q30));
            }
        }
        return b.array();
    }
}
