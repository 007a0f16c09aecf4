/*
 * Drives the ANC feature of an earbud pair over RACE. Each public request queues an AncStage
 * carrying a sub-command and its data. The stage calls back with the device's status and data, and
 * the manager turns these into callbacks on every registered listener. Requests meant for the
 * partner too queue a second, relayed stage after the agent's. Unsolicited device reports are
 * matched in handleNotification and passed on raw by module. Filter response curves are computed
 * locally from returned coefficients, with no device traffic.
 */
package com.lorvevel.libanc;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libanc.stage.AncStage;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.stage.RaceStageMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

/**
 * ANC manager: filter, environment and wind detection, adaptive EQ, full adaptive ANC, ear-canal
 * compensation and the user-triggered calibration, each a sub-command of the ANC exchange
 * (RACE 0x0E06, see AncStage). Device reports come as 0x5D 0x0E06 [6]=0xFF [7]=module [8..]=data.
 */
public class LorvevelAncMgr extends RaceStageMgr {
    /**
     * Used both as the id of every ANC request and to recognise device reports in
     * handleNotification.
     */
    public static final int RACE_ANC = 0x0E06;
    /**
     * Also returned by AncStage.getLockerKey, so the manager and its stages share this key.
     */
    public static final String LOCKER_KEY = "LorvevelANC";
    static final String LISTENER_KEY = "LorvevelAncMgr";
    /**
     * Sub-command bytes, sent as the first payload byte and checked against byte 7 of each answer.
     * The reads and writes of one feature share a high nibble.
     */
    public static final int SUB_SET_FILTER = 0x01;
    public static final int SUB_ENV_GET = 0x10, SUB_ENV_SET = 0x11, SUB_ENV_INFO = 0x12;
    public static final int SUB_WIND_GET = 0x20, SUB_WIND_SET = 0x21, SUB_WIND_INFO = 0x22;
    public static final int SUB_AEQ_GET = 0x30, SUB_AEQ_SET = 0x31, SUB_AEQ_RUNTIME = 0x32, SUB_AEQ_INDEX = 0x33;
    public static final int SUB_AEQ_OOE_GET = 0x34, SUB_AEQ_OOE_SET = 0x35, SUB_AEQ_SUSPEND_GET = 0x36, SUB_AEQ_SUSPEND_SET = 0x37;
    public static final int SUB_FAANC_GET = 0x40, SUB_FAANC_SET = 0x41, SUB_FAANC_PERFORMANCE = 0x42;
    public static final int SUB_EAR_CANAL = 0x50;
    public static final int SUB_UT_START = 0x60, SUB_UT_STOP = 0x61, SUB_UT_COEF = 0x62, SUB_UT_FACTORY = 0x63;
    /**
     * Sampling rate in Hz, used to turn a frequency into radians per sample in the curve
     * calculation.
     */
    static final double SAMPLE_RATE = 48000;
    /**
     * Points per curve; 64 points span three decades, about 21 per decade.
     */
    static final int CURVE_POINTS = 64;

    /**
     * Public, so callers can also reach the fanout directly; destroy empties it.
     */
    public LorvevelAncListenerMgr gLorvevelAncListenerMgr = new LorvevelAncListenerMgr();

    public LorvevelAncMgr(String deviceAddr, AbstractHost host, LinkParam linkParam) {
        super("LorvevelAncMgr", LISTENER_KEY, LOCKER_KEY, deviceAddr, host, linkParam);
    }

    public final void addListener(String key, LorvevelAncListener listener) {
        gLorvevelAncListenerMgr.addListener(key, listener);
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Listeners are cleared only after the base teardown, so callbacks made during it still
        // find them.
        gLorvevelAncListenerMgr.clearListener();
    }

    private LorvevelAncListener all() {
        return gLorvevelAncListenerMgr.all();
    }

    /**
     * The stage name is dropped for timeouts.
     */
    @Override
    protected final void notifyResponseTimeout(String stageName) { all().onResponseTimeout(); }
    /**
     * The stage name goes where listeners expect an error message.
     */
    @Override
    protected final void notifyStopped(String stageName) { all().onStopped(stageName); }
    @Override
    protected final void notifySuccess(String stageName) { all().OnRespSuccess(stageName); }

    @Override
    protected final boolean handleNotification(int raceId, byte[] packet, int type) {
        // Accepts only 0x5D notifications of 0x0E06 whose byte 6 is 0xFF and that carry a data
        // byte after the module byte. Anything else returns false, meaning not handled.
        if (type != 0x5D || raceId != RACE_ANC || packet.length < 9 || packet[6] != (byte) 0xFF) return false;
        // The module byte is widened unsigned, so 0x81 reaches listeners as 129. The data is a
        // copy of bytes 8 onward.
        all().notifyUpdateDeviceData(packet[7] & 0xFF, Arrays.copyOfRange(packet, 8, packet.length));
        return true;
    }

    /**
     * Queues a single-part, non-relayed stage for the agent.
     */
    private void req(String name, int sub, byte[] data, AncStage.OnResp onResp) {
        addStage(new AncStage(this, name, sub, data, false, 1, onResp));
    }

    private static byte b(boolean v) {
        return (byte) (v ? 1 : 0);
    }

    /**
     * Returns 0 for an empty answer, so callers never index past the data.
     */
    private static byte first(byte[] d) {
        return d.length > 0 ? d[0] : 0;
    }

    public final void setAncFilter(byte filter) {
        // On success listeners get the requested filter; on failure the nonzero status byte is
        // passed in the filter's place.
        req("AncStageSetFilter", SUB_SET_FILTER, new byte[]{filter}, (st, d) -> all().OnAncTurnOn(st == 0 ? filter : st));
    }

    public final void getEnvironmentDetectionStatus() {
        req("AncStageGetEnvironmentDetection", SUB_ENV_GET, new byte[0], (st, d) -> all().notifyEnvironmentDetectionStatus(st, first(d)));
    }

    public final void setEnvironmentDetectionStatus(boolean on) {
        // Reports the requested state, not a value read back, together with the device's status.
        req("AncStageSetEnvironmentDetection", SUB_ENV_SET, new byte[]{b(on)}, (st, d) -> all().notifyEnvironmentDetectionStatus(st, b(on)));
    }

    /** [level, FF gain LE16 (x100), FB gain LE16 (x100), agent noise LE16, partner noise LE16]. */
    public final void getEnvironmentDetectionInfo() {
        req("AncStageGetEnvironmentInfo", SUB_ENV_INFO, new byte[0], (st, d) -> {
            // A successful answer with fewer than nine data bytes is reported as a detection
            // status of -1. A failed one passes the device's status. In both cases no info object
            // is built.
            if (st != 0 || d.length < 9) {
                all().notifyEnvironmentDetectionStatus(st == 0 ? (byte) -1 : st, (byte) 0);
                return;
            }
            // Each 16-bit field is built from two bytes, with the higher-indexed byte passed
            // first. The gains are divided by 100, so a raw 250 becomes 2.5; the noise values stay
            // raw.
            all().notifyEnvironmentDetectionInfo(new EnvironmentDetectionInfo(d[0],
                    Converter.bytesToShort(d[2], d[1]) / 100.0, Converter.bytesToShort(d[4], d[3]) / 100.0,
                    Converter.bytesToShort(d[6], d[5]), Converter.bytesToShort(d[8], d[7])));
        });
    }

    public final void getEnvironmentDetectionInfo1562() {
        // Same request and callbacks as getEnvironmentDetectionInfo.
        getEnvironmentDetectionInfo();
    }

    public final void getWindDetectionStatus() {
        req("AncStageGetWindDetection", SUB_WIND_GET, new byte[0], (st, d) -> all().notifyWindDetectionStatus(st, first(d)));
    }

    public final void setWindDetectionStatus(boolean on) {
        req("AncStageSetWindDetection", SUB_WIND_SET, new byte[]{b(on)}, (st, d) -> all().notifyWindDetectionStatus(st, b(on)));
    }

    /** [level LE16 (x100), stage]. */
    public final void getWindInfo() {
        // The data is handed over unparsed, so listeners decode level and stage themselves.
        req("AncStageGetWindInfo", SUB_WIND_INFO, new byte[0], (st, d) -> all().notifyWindInfo(st, d));
    }

    public final void getAdaptiveEqDetectionStatus() {
        req("AncStageGetAdaptiveEq", SUB_AEQ_GET, new byte[0], (st, d) -> all().notifyAdaptiveEqDetectionStatus(st, first(d)));
    }

    public final void setAdaptiveEqDetectionStatus(int gainType) {
        // The int is cast to a byte, so only its low eight bits are sent (257 goes out as 1). The
        // callback echoes that same byte.
        req("AncStageSetAdaptiveEq", SUB_AEQ_SET, new byte[]{(byte) gainType}, (st, d) -> all().notifyAdaptiveEqDetectionStatus(st, (byte) gainType));
    }

    public final void getAdaptiveEqDetectionRuntimeStatus() {
        req("AncStageGetAdaptiveEqRuntime", SUB_AEQ_RUNTIME, new byte[0], (st, d) -> all().notifyAdaptiveEqDetectionRuntimeStatus(st, first(d)));
    }

    /** The adaptive EQ index of the agent and, with a partner, of the partner (relay). */
    public final void getAdaptiveEqInfo(boolean withPartner) {
        // The agent's stage is queued first and the relayed partner stage after it, each reporting
        // under its own AgentPartnerEnum.
        req("AncStageGetAdaptiveEqIndex", SUB_AEQ_INDEX, new byte[0], (st, d) -> all().notifyAdaptiveEqIndex(AgentPartnerEnum.AGENT, first(d)));
        if (withPartner) {
            // relay=true makes AncStage wrap the request in 0x0D01 so it reaches the partner.
            addStage(new AncStage(this, "AncStageGetAdaptiveEqIndexRelay", SUB_AEQ_INDEX, new byte[0], true, 1,
                    (st, d) -> all().notifyAdaptiveEqIndex(AgentPartnerEnum.PARTNER, first(d))));
        }
    }

    public final void getAdaptiveEqOutOfEarDectectionStatus() {
        req("AncStageGetAdaptiveEqOoe", SUB_AEQ_OOE_GET, new byte[0], (st, d) -> all().notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum.AGENT, first(d)));
    }

    /** Sets the agent, then the partner (relay), whose report ends the set. */
    public final void setAdaptiveEqOutOfEarDectectionStatus(boolean on) {
        // On success the requested state is reported; on failure the status byte takes its place.
        req("AncStageSetAdaptiveEqOoe", SUB_AEQ_OOE_SET, new byte[]{b(on)}, (st, d) -> all().notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum.AGENT, st == 0 ? b(on) : st));
        // The partner is always set as well; there is no flag to skip it.
        addStage(new AncStage(this, "AncStageSetAdaptiveEqOoeRelay", SUB_AEQ_OOE_SET, new byte[]{b(on)}, true, 1,
                (st, d) -> all().notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum.PARTNER, st == 0 ? b(on) : st)));
    }

    public final void getAdaptiveEqSuspendUpdateStatus() {
        req("AncStageGetAdaptiveEqSuspend", SUB_AEQ_SUSPEND_GET, new byte[0], (st, d) -> all().notifyAdaptiveEqSuspendUpdateStatus(st, first(d)));
    }

    public final void setAdaptiveEqSuspendUpdateStatus(boolean on) {
        req("AncStageSetAdaptiveEqSuspend", SUB_AEQ_SUSPEND_SET, new byte[]{b(on)}, (st, d) -> all().notifyAdaptiveEqSuspendUpdateStatus(st, b(on)));
    }

    /** [mode, power saving, active rate, passive rate, freeze mode, coefficient update time]; the set sends [filter, sync] before it. */
    public final void getFullAdaptiveAncStatus() {
        // A short answer is zero-padded by FullAdaptiveAncInfo, so its getters never index past
        // the data.
        req("AncStageGetFullAdaptiveAnc", SUB_FAANC_GET, new byte[0], (st, d) -> all().notifyFullAdaptiveAncStatus(st, new FullAdaptiveAncInfo(d)));
    }

    public final void setFullAdaptiveAncStatus(byte filter, byte mode, byte sync, byte powerSaving, byte activeRate, byte passiveRate, byte freezeMode, byte coefUpdateTime) {
        // The six settings, without filter and sync, in the order FullAdaptiveAncInfo reads them,
        // so the callback reports what was requested.
        final byte[] info = {mode, powerSaving, activeRate, passiveRate, freezeMode, coefUpdateTime};
        // On the wire, filter and sync come before the six settings.
        req("AncStageSetFullAdaptiveAnc", SUB_FAANC_SET, new byte[]{filter, sync, mode, powerSaving, activeRate, passiveRate, freezeMode, coefUpdateTime},
                (st, d) -> all().notifyFullAdaptiveAncStatus(st, new FullAdaptiveAncInfo(info)));
    }

    /** Three parts per earbud: the IIR table, then the FIR coefficients in two halves; parts are numbered by the status byte. */
    public final void getFullAdaptiveAncPerformanceData(int filter, boolean agent, boolean withPartner) {
        // parts=3 keeps the stage receiving until three answers have arrived, calling the listener
        // once per part.
        addStage(new AncStage(this, "AncStageGetFullAdaptiveAncPerformance", SUB_FAANC_PERFORMANCE, new byte[]{(byte) filter}, false, 3,
                (st, d) -> all().notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum.AGENT, st, d)));
        if (withPartner) {
            // The partner's three parts come through its own relayed stage, queued after the
            // agent's.
            addStage(new AncStage(this, "AncStageGetFullAdaptiveAncPerformanceRelay", SUB_FAANC_PERFORMANCE, new byte[]{(byte) filter}, true, 3,
                    (st, d) -> all().notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum.PARTNER, st, d)));
        }
    }

    /**
     * Magnitude responses (dB) of an earbud's ANC filter at log-spaced frequencies from 20 Hz to
     * 20 kHz: [0] the IIR part alone (25 int32 LE = 5 biquads b0,b1,b2,a1,a2 in Q2.28),
     * [1] the IIR part followed by the FIR coefficients (Q1.23), [2] the frequencies.
     */
    public final Object[] calculateFullAdaptiveAncPerformance(byte[] iir, double[] fir) {
        double[] freq = new double[CURVE_POINTS];
        double[] ref = new double[CURVE_POINTS];
        double[] perf = new double[CURVE_POINTS];
        // Frequencies are evenly spaced on a log scale, f = 20·1000^(k/63): k=0 is 20 Hz, k=21 is
        // 200 Hz and k=63 is 20 kHz.
        for (int k = 0; k < CURVE_POINTS; k++) {
            double f = 20 * Math.pow(1000, k / (double) (CURVE_POINTS - 1));
            // Angular frequency in radians per sample; 1 kHz at 48 kHz gives about 0.131.
            double w = 2 * Math.PI * f / SAMPLE_RATE;
            // The IIR response starts at 1, so with no usable section the IIR curve is flat at 0
            // dB.
            double re = 1, im = 0;
            // Each biquad takes 20 bytes. At most five are used, and a tail shorter than 20 bytes
            // is ignored, so 110 bytes still give five sections.
            for (int q = 0; q + 20 <= iir.length && q < 100; q += 20) {
                double[] c = new double[5];
                for (int i = 0; i < 5; i++) {
                    // Each int32 is divided by 2^28 (268435456), so a raw 268435456 becomes 1.0.
                    c[i] = Converter.bytesToInt32(Arrays.copyOfRange(iir, q + i * 4, q + i * 4 + 4)) / (double) (1 << 28);
                }
                // Numerator b0 + b1·e^-jw + b2·e^-2jw, split into real and imaginary parts.
                double nr = c[0] + c[1] * Math.cos(w) + c[2] * Math.cos(2 * w), ni = -c[1] * Math.sin(w) - c[2] * Math.sin(2 * w);
                // Denominator 1 + a1·e^-jw + a2·e^-2jw, with a0 fixed at 1.
                double dr = 1 + c[3] * Math.cos(w) + c[4] * Math.cos(2 * w), di = -c[3] * Math.sin(w) - c[4] * Math.sin(2 * w);
                double den = dr * dr + di * di;
                // A zero denominator would divide by zero, so that section is left out of the
                // product.
                if (den == 0) continue;
                // Complex division through the conjugate of the denominator.
                double hr = (nr * dr + ni * di) / den, hi = (ni * dr - nr * di) / den;
                // The new real part waits in tr because the imaginary update below still needs the
                // old re.
                double tr = re * hr - im * hi;
                im = re * hi + im * hr;
                re = tr;
            }
            double fr = 0, fi = 0;
            for (int n = 0; n < fir.length; n++) {
                // Coefficients arrive as raw integers and are divided by 2^23 (8388608).
                double a = fir[n] / (double) (1 << 23);
                // Sum of a_n·e^-jwn. An empty fir leaves this at 0, so the combined curve drops to
                // the floor.
                fr += a * Math.cos(w * n);
                fi -= a * Math.sin(w * n);
            }
            freq[k] = f;
            // The magnitude is floored at 1e-12 so log10 never sees 0; the lowest value a curve
            // can take is -240 dB.
            ref[k] = 20 * Math.log10(Math.max(Math.hypot(re, im), 1e-12));
            // The combined response is the complex product of the IIR and FIR responses.
            perf[k] = 20 * Math.log10(Math.max(Math.hypot(re * fr - im * fi, re * fi + im * fr), 1e-12));
        }
        return new Object[]{ref, perf, freq};
    }

    /** [status, compensation filter, factory filter]. */
    public final void getEarCanalCompensationStatus(boolean factory) {
        // Status comes from the first data byte when there is one, otherwise from the answer
        // status. Missing filter bytes are reported as 0.
        req("AncStageGetEarCanalCompensation", SUB_EAR_CANAL, new byte[]{b(factory)}, (st, d) ->
                all().notifyEarCanalCompensationStatus(d.length > 0 ? d[0] : st, d.length > 1 ? d[1] : 0, d.length > 2 ? d[2] : 0));
    }

    /** Whether the calibration needs a connected partner: this is a TWS pair, with an AWS peer known. */
    public final boolean checkPartnerStatusBeforeAncUserTrigger() {
        // True whenever a peer destination is known; nothing is sent to the device.
        return getAwsPeerDst() != null;
    }

    /** Runs the calibration on the device; the answer is [status, filter, L offset, L coef length LE16, L coef, R offset, R coef length LE16, R coef]. */
    public final void startAncUserTrigger(boolean withPartner, boolean agentIsRight) {
        // START reaches listeners before the request is queued, whether or not it is ever
        // answered.
        all().notifyAncUserTriggerState("START");
        req("AncStageStartAncUserTrigger", SUB_UT_START, new byte[]{b(withPartner), b(agentIsRight)}, (st, d) -> {
            AncUserTriggerSettings s = new AncUserTriggerSettings();
            // A nonzero answer status wins over the status byte in the data.
            s.setStatus(st != 0 ? st : first(d));
            if (st == 0 && d.length >= 4) {
                s.setFilter(d[1]);
                // Byte 2 is the left offset, bytes 3 and 4 the left length n, then n coefficient
                // bytes follow. The right block starts at 5+n, so n=4 puts the right offset at
                // byte 9 and its data from byte 12.
                int p = 2;
                s.setLeftAncOffset(d[p]);
                int n = Converter.bytesToU16(d[p + 2], d[p + 1]);
                // The coefficients are cut at the end of the answer if n claims more bytes than
                // arrived.
                s.setLeftAncData(Arrays.copyOfRange(d, p + 3, Math.min(d.length, p + 3 + n)));
                p += 3 + n;
                // The right block is read only if its three header bytes arrived; otherwise its
                // offset stays 0 and its data null.
                if (d.length >= p + 3) {
                    s.setRightAncOffset(d[p]);
                    n = Converter.bytesToU16(d[p + 2], d[p + 1]);
                    s.setRightAncData(Arrays.copyOfRange(d, p + 3, Math.min(d.length, p + 3 + n)));
                }
            }
            all().notifyAncUserTriggerResult(s);
        });
    }

    /** Asks the device to stop the calibration at once; true when the request was queued. */
    public final boolean stopAncUserTrigger() {
        // When the host is closed nothing is queued and no listener is told.
        if (!mAbstractHost.isOpened()) return false;
        req("AncStageStopAncUserTrigger", SUB_UT_STOP, new byte[0], (st, d) -> all().notifyAncUserTriggerState(st == 0 ? "STOP" : "STOP FAIL"));
        return true;
    }

    /** Writes the calibration coefficients: [L offset, L coef length LE16, L coef, R offset, R coef length LE16, R coef]. */
    public final void updateAncUserTriggerCoef(boolean withPartner, AncUserTriggerSettings settings) {
        // Missing coefficient arrays are sent as zero-length blocks.
        byte[] l = settings.getLeftAncData() == null ? new byte[0] : settings.getLeftAncData();
        byte[] r = settings.getRightAncData() == null ? new byte[0] : settings.getRightAncData();
        // Six header bytes plus both arrays. Four left and two right bytes make 12 bytes: the
        // right offset at 7, its length at 8–9 and its data at 10–11.
        byte[] data = new byte[6 + l.length + r.length];
        // Offsets are kept as int and cut back to one byte here, so an offset read from an answer
        // goes back unchanged.
        data[0] = (byte) settings.getLeftAncOffset();
        System.arraycopy(Converter.shortToBytes((short) l.length), 0, data, 1, 2);
        System.arraycopy(l, 0, data, 3, l.length);
        data[3 + l.length] = (byte) settings.getRightAncOffset();
        System.arraycopy(Converter.shortToBytes((short) r.length), 0, data, 4 + l.length, 2);
        System.arraycopy(r, 0, data, 6 + l.length, r.length);
        req("AncStageUpdateAncUserTriggerCoef", SUB_UT_COEF, data, (st, d) -> turnedOn("AncStageUpdateAncUserTriggerCoef", st));
    }

    public final void updateAncUserTriggerResultAsFactory(boolean withPartner) {
        // The flag goes out as one byte, and the result is reported the same way as a coefficient
        // update.
        req("AncStageRestoreAncUserTrigger", SUB_UT_FACTORY, new byte[]{b(withPartner)}, (st, d) -> turnedOn("AncStageRestoreAncUserTrigger", st));
    }

    /** The device applies the calibrated (or factory) filter: reported as ANC turned on with it, else as a stop. */
    private void turnedOn(String stage, byte status) {
        // The reported filter is the index last parsed by AncUserTriggerUtils.checkInputParaFile
        // (1 until then), not a value from the device.
        if (status == 0) all().OnAncTurnOn((byte) AncUserTriggerUtils.gAncUserTriggerFilterIndex);
        else all().onStopped(stage);
    }
}
