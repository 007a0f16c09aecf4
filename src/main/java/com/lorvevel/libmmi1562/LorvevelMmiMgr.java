/*
 * Queues command stages for the 1562 chip and turns their answers into listener callbacks. Most
 * public methods build an MmiStageCommand through cmd, moduleGet or moduleSet, and its lambda
 * parses the answer data and calls all(). Some features use dedicated stage classes instead.
 * Several methods queue more than one stage and rely on the stages answering in the order they
 * were added. State is shared through MmiStage.gIsAgentRight, the AWS peer destination that
 * checkPartnerExistence stores, and KeyActionInfo's static gesture lists. handleNotification
 * decodes unsolicited 0x2C81 reports.
 */
package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.stage.RaceStageMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libmmi1562.Utility.KeyActionUtility;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libmmi1562.stage.MmiStage;
import com.lorvevel.libmmi1562.stage.MmiStageCommand;
import com.lorvevel.libmmi1562.stage.MmiStageSetKeyActionToRam;
import com.lorvevel.libmmi1562.stage.MmiStageSetKeyActionToRamRelay;
import com.lorvevel.libmmi1562.stage.MmiStageSetPairingModeState;
import com.lorvevel.libmmi1562.stage.MmiStageSetShareMode;
import com.lorvevel.libmmi1562.stage.MmiStageSetVaIndex;
import com.lorvevel.libmmi1562.stage.MmiStageSetVaIndexRelay;
import com.lorvevel.libmmi1562.stage.MmiStageTwsGetBattery;
import com.lorvevel.libmmi1562.stage.MmiStageTwsGetBatteryRelay;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MMI manager of the 1562 chip. It uses the libmmi wire where the features are the same (NV
 * 0x0A00/0x0A01, versions 0x1C07, battery 0x0CD6, app-common modules 0x2C83/0x2C82 with the
 * module ids of com.lorvevel.libmmi.LorvevelMmiMgr), plus modules 0x0029 link history ([count]
 * [status, address 6, name 30]...), 0x002A device link [action, address] and 0x002B pairing mode.
 * Key maps go to RAM with 0x0A0A. Device reports: 0x5C 0x2C81 [6..7]=id [8..]=data; ids 1
 * (pairing mode) and 2 (link status) carry data, the others one value.
 */
public class LorvevelMmiMgr extends RaceStageMgr {
    public static final String LOCKER_KEY = "LorvevelMMI1562";
    static final String LISTENER_KEY = "LorvevelMmiMgr1562";
    /**
     * Module ids sent as the first two bytes of 0x2C83 get and 0x2C82 set payloads. MOD_FIND_ME is
     * also the type under which the find-me result is reported.
     */
    static final short MOD_ANC = 0x0005, MOD_PASSTHRU_GAIN = 0x0020, MOD_AGENT_CHANNEL = 0x0021, MOD_FIND_ME = 0x0022;
    static final short MOD_GAME_MODE = 0x0023, MOD_AUTO_PLAY_PAUSE = 0x0024, MOD_LEAKAGE = 0x0025, MOD_FW_INFO = 0x0026;
    static final short MOD_LINK_HISTORY = 0x0029, MOD_DEVICE_LINK = 0x002A, MOD_PAIRING_MODE = 0x002B, MOD_SHARE_MODE = 0x000B;
    /**
     * NV keys read with 0x0A00 through nvRead and written with 0x0A01 as the key followed by the
     * value.
     */
    static final int NV_KEY_MAP = 0xF2E7, NV_VA_INDEX = 0xF2EA, NV_DEVICE_NAME = 0xF203, NV_ANC_DATA = 0xE1E0;
    /**
     * Size of one link-history record: 1 status byte, 6 address bytes and 30 name bytes.
     */
    static final int LINK_RECORD = 37;

    /**
     * Public so that each MmiStage can take this same listener manager in its constructor.
     */
    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr = new LorvevelMmiListenerMgr();

    public LorvevelMmiMgr(String deviceAddr, AbstractHost host, LinkParam linkParam) {
        super("LorvevelMmiMgr1562", LISTENER_KEY, LOCKER_KEY, deviceAddr, host, linkParam);
    }

    public final void addListener(String key, LorvevelMmiListener listener) {
        gLorvevelMmiListenerMgr.addListener(key, listener);
    }

    @Override
    public final void destroy() {
        // Tears down the base manager first, then drops every listener added through addListener.
        super.destroy();
        gLorvevelMmiListenerMgr.clearListener();
    }

    private LorvevelMmiListener all() {
        return gLorvevelMmiListenerMgr.all();
    }

    /**
     * onResponseTimeout receives no stage name, unlike onStopped and OnRespSuccess.
     */
    @Override
    protected final void notifyResponseTimeout(String stageName) { all().onResponseTimeout(); }
    @Override
    protected final void notifyStopped(String stageName) { all().onStopped(stageName); }
    @Override
    protected final void notifySuccess(String stageName) { all().OnRespSuccess(stageName); }

    @Override
    protected final boolean handleNotification(int raceId, byte[] packet, int type) {
        // Only device reports (frame type 0x5C, id 0x2C81) that reach index 8 are taken. Returning
        // false marks any other frame as not handled here.
        if (type != 0x5C || raceId != 0x2C81 || packet.length < 9) return false;
        // The report id is little-endian at [6..7]. For example, [6]=0x02 and [7]=0x00 give 2, so
        // every byte from [8] goes out as data; id 5 would send only [8], as a value from 0 to
        // 255.
        int id = Converter.bytesToU16(packet[7], packet[6]);
        if (id == 1 || id == 2) all().notifyUpdateDeviceData(id, Arrays.copyOfRange(packet, 8, packet.length));
        else all().notifyUpdateDeviceStatus(id, packet[8] & 0xFF);
        return true;
    }

    /**
     * Returns the first data byte, or 0 for an empty answer, so callbacks never index into an
     * empty array.
     */
    private static byte first(byte[] d) {
        return d.length > 0 ? d[0] : 0;
    }

    /**
     * Concatenates two arrays; for example, {0x01,0x02} and {0x03} give {0x01,0x02,0x03}.
     */
    private static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Builds a command stage, queues it and returns it so that callers can chain respType. offset
     * is the dataOffset handed to simpleCommand: 6 for plain commands, 9 for app-common module
     * answers and 0 for custom frames.
     */
    private MmiStageCommand cmd(String name, int raceId, byte[] payload, int offset, boolean relay, MmiStageCommand.OnResp onResp) {
        MmiStageCommand stage = new MmiStageCommand(this, name, raceId, payload, offset, relay, onResp);
        addStage(stage);
        return stage;
    }

    /**
     * Module read: the payload is just the module id, and the answer is parsed from offset 9. With
     * relay set, it goes to the partner.
     */
    private void moduleGet(String name, short module, boolean relay, MmiStageCommand.OnResp onResp) {
        cmd(name, 0x2C83, Converter.shortToBytes(module), 9, relay, onResp);
    }

    /**
     * Module write, always to the agent: the module id followed by the value.
     */
    private void moduleSet(String name, short module, byte[] value, MmiStageCommand.OnResp onResp) {
        cmd(name, 0x2C82, cat(Converter.shortToBytes(module), value), 9, false, onResp);
    }

    /**
     * Read request for an NV key: the key, then the value 1000, each as the two bytes that
     * shortToBytes gives.
     */
    private static byte[] nvRead(int key) {
        return cat(Converter.shortToBytes((short) key), Converter.shortToBytes((short) 1000));
    }

    /** The value of an NV read answer given from its [6]: [len LE16][data]. */
    private static byte[] nvData(byte[] d) {
        // Example: d = {3, 0, 'a', 'b', 'c', 'x'} gives length 3 and returns "abc". A length
        // larger than the bytes present is cut to what is there, and fewer than two bytes give an
        // empty array.
        if (d.length < 2) return new byte[0];
        return Arrays.copyOfRange(d, 2, Math.min(d.length, 2 + Converter.bytesToU16(d[1], d[0])));
    }

    public final void checkAgentChannel() {
        moduleGet("MmiStageGetAgentChannel", MOD_AGENT_CHANNEL, false, (st, d) -> {
            // Stored in the static flag that all stages share. keyMapRead passes it to
            // KeyActionUtility.setParam, so it stays false until an answer of 1 arrives here.
            MmiStage.gIsAgentRight = first(d) == 1;
            all().notifyAgentIsRight(first(d) == 1);
        });
    }

    public final void checkPartnerExistence() {
        cmd("MmiStageCheckPartnerExistence", 0x0D00, new byte[0], 6, false, (st, d) -> {
            // A null peer means there is no partner. It is stored anyway, replacing the
            // destination that MmiStage.getStageAwsPeerDst returns.
            Dst peer = findAwsPeer(d, 0);
            setAwsPeerDst(peer);
            all().notifyPartnerIsExisting(peer != null);
        });
    }

    public final void getBattery(byte role) {
        // Only a role equal to the partner's id uses the relay stage; any other byte reads the
        // agent.
        addStage(role == AgentPartnerEnum.PARTNER.getId() ? new MmiStageTwsGetBatteryRelay(this) : new MmiStageTwsGetBattery(this));
    }

    public final void getFwVersion(AgentPartnerEnum role) {
        // Answer byte [2] is the version length and the text starts at [3]. The length is capped
        // to the bytes present, so [2]=8 with five bytes after it yields five characters. Nothing
        // is reported on a nonzero status or when the answer has fewer than three bytes. 0x5D
        // replaces the usual answer frame type.
        cmd("MmiStageGetFwVersion", 0x1C07, new byte[]{role.getId()}, 6, false, (st, d) -> {
            if (st == 0 && d.length >= 3) all().notifyFwVersion(role.getId(), new String(d, 3, Math.min(d[2] & 0xFF, d.length - 3), StandardCharsets.US_ASCII));
        }).respType((byte) 0x5D);
    }

    public final void getFwInfo(AgentPartnerEnum role) {
        // Partner reads go over relay. requireData(4) is set because the lambda reads d[0] to
        // d[3]; {0x34,0x12,0x78,0x56} gives VID "1234" and PID "5678".
        addStage(new MmiStageCommand(this, "MmiStageGetFwInfo", 0x2C83, Converter.shortToBytes(MOD_FW_INFO), 9, role == AgentPartnerEnum.PARTNER,
                (st, d) -> all().notifyFwInfo(role.getId(), String.format("%04X", Converter.bytesToU16(d[1], d[0])), String.format("%04X", Converter.bytesToU16(d[3], d[2]))))
                .requireData(4));
    }

    public final void getClassicDeviceName(AgentPartnerEnum role) {
        cmd("MmiStageGetDeviceName", 0x0A00, nvRead(NV_DEVICE_NAME), 6, role == AgentPartnerEnum.PARTNER, (st, d) -> {
            // The success flag is always true here, whatever st is. An empty NV value is reported
            // as the default name, with an empty string.
            byte[] name = nvData(d);
            all().notifyDeviceName(role.getId(), true, name.length == 0, new String(name, StandardCharsets.UTF_8));
        });
    }

    public final void setClassicDeviceName(String name, boolean relay) {
        // The same payload, the NV key then the UTF-8 name, goes to the agent and, with relay, to
        // the partner; each result is reported under its own role.
        byte[] data = cat(Converter.shortToBytes((short) NV_DEVICE_NAME), name.getBytes(StandardCharsets.UTF_8));
        cmd("MmiStageSetClassicDeviceName", 0x0A01, data, 6, false, (st, d) -> all().notifySetDeviceName(AgentPartnerEnum.AGENT.getId(), st == 0));
        if (relay) cmd("MmiStageSetClassicDeviceNameRelay", 0x0A01, data, 6, true, (st, d) -> all().notifySetDeviceName(AgentPartnerEnum.PARTNER.getId(), st == 0));
    }

    public final void getKeyMap(boolean agent, boolean relay) {
        // The agent read is queued before the partner read.
        if (agent) keyMapRead(false);
        if (relay) keyMapRead(true);
    }

    private void keyMapRead(boolean relay) {
        cmd(relay ? "MmiStageGetKeyMapRelay" : "MmiStageGetKeyMap", 0x0A00, nvRead(NV_KEY_MAP), 6, relay, (st, d) -> {
            byte[] nv = nvData(d);
            KeyActionUtility.setParam(relay, MmiStage.gIsAgentRight);
            // An empty NV value yields the default gesture list; otherwise the NV bytes are parsed
            // from their hex text.
            List<LorvevelGestureInfo> list = nv.length == 0 ? KeyActionUtility.genDefaultResult() : KeyActionUtility.parseKeyMap(Converter.bytes2HexStrWithoutSeparator(nv));
            // Appends to the shared list of gestures read. Reading both sides, or reading again
            // without clearGotGestureSetting, therefore accumulates entries.
            KeyActionInfo.getGotGestureSetting().addAll(list);
            all().notifyGetKeyMap((relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), true, list);
        });
    }

    /** Puts the gestures to set into the key map in RAM (0x0A0A) of the agent and, with relay, of the partner. */
    public final void setKeyMap(boolean agent, boolean relay) {
        if (agent) addStage(new MmiStageSetKeyActionToRam(this));
        if (relay) addStage(new MmiStageSetKeyActionToRamRelay(this));
    }

    public final void getVaIndex(boolean agent, boolean relay) {
        if (agent) vaRead(false);
        if (relay) vaRead(true);
    }

    private void vaRead(boolean relay) {
        cmd(relay ? "MmiStageGetVaIndexRelay" : "MmiStageGetVaIndex", 0x0A00, nvRead(NV_VA_INDEX), 6, relay, (st, d) -> {
            byte[] nv = nvData(d);
            // An empty NV value reports exist false with index 0xFF.
            all().notifyGetVaIndex((relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), nv.length > 0, nv.length > 0 ? nv[0] : (byte) 0xFF);
        });
    }

    /** Writes the VA index NV: the partner's first, the agent's last. */
    public final void setVaIndex(byte index, boolean relay) {
        if (relay) addStage(new MmiStageSetVaIndexRelay(this, index));
        addStage(new MmiStageSetVaIndex(this, index));
    }

    public final void findMe(byte behavior, byte onOff, byte channel) {
        // The set status is reported as a device status of type MOD_FIND_ME; the answer data is
        // not used.
        moduleSet("MmiStageFindMe", MOD_FIND_ME, new byte[]{behavior, onOff, channel}, (st, d) -> all().notifyUpdateDeviceStatus(MOD_FIND_ME, st));
    }

    /** Starts (1) or stops (0) the detection, then reads its result. */
    public final void doLeakageDetection(boolean start) {
        // The empty callback means the start or stop result is never reported; only the answer to
        // the following get reaches listeners.
        moduleSet("MmiStageStartLeakageDetection", MOD_LEAKAGE, new byte[]{(byte) (start ? 1 : 0)}, (st, d) -> { });
        // The first answer byte is the result and the rest is extra data, which is null when
        // nothing follows the first byte. st goes in the first argument, and the enum argument is
        // always AGENT.
        moduleGet("MmiStageLeakageDetection", MOD_LEAKAGE, false, (st, d) ->
                all().notifyLeakageDetectionStatus(st, first(d), d.length > 1 ? Arrays.copyOfRange(d, 1, d.length) : null, AgentPartnerEnum.AGENT));
    }

    public final void getGameModeState() {
        moduleGet("MmiStageGetGameMode", MOD_GAME_MODE, false, (st, d) -> all().notifyGameModeState(first(d)));
    }

    public final void setGameModeState(boolean on) {
        // Listeners see true only when the set answered 0 and on was requested; a failed set
        // reports false.
        moduleSet("MmiStageSetGameMode", MOD_GAME_MODE, new byte[]{(byte) (on ? 1 : 0)}, (st, d) -> all().OnGameModeStateChanged(st == 0 && on));
    }

    public final void getAutoPlayPauseStatus() {
        // 0xFF takes the place of the state when the read fails.
        moduleGet("MmiStageGetAutoPlayPause", MOD_AUTO_PLAY_PAUSE, false, (st, d) -> all().notifyIrOnOff(st == 0 ? first(d) : (byte) 0xFF));
    }

    public final void setAutoPlayPauseStatus(boolean on) {
        // On success the requested value is echoed rather than read back; a failure gives 0xFF.
        moduleSet("MmiStageSetAutoPlayPause", MOD_AUTO_PLAY_PAUSE, new byte[]{(byte) (on ? 1 : 0)}, (st, d) -> all().notifyIrOnOff(st == 0 ? (byte) (on ? 1 : 0) : (byte) 0xFF));
    }

    public final void getAncStatus() {
        // The one-element array carries the ANC byte from the first stage's answer to the second
        // stage's callback, so the two stages must stay in this order. The gain comes from the
        // pass-through gain module, and is 0 when the answer has fewer than two bytes.
        final byte[] filter = new byte[1];
        moduleGet("MmiStageGetAncStatus", MOD_ANC, false, (st, d) -> filter[0] = first(d));
        moduleGet("MmiStageGetAncGain", MOD_PASSTHRU_GAIN, false, (st, d) -> all().notifyAncStatus(filter[0], d.length >= 2 ? Converter.bytesToShort(d[1], d[0]) : 0));
    }

    public final void turnAncOn(byte filter, byte mode) {
        // The payload is [filter, mode, 0], and the listener gets the answer status as its byte
        // argument.
        moduleSet("MmiStageAncOn", MOD_ANC, new byte[]{filter, mode, 0}, (st, d) -> all().OnAncTurnOn(st));
    }

    public final void turnAncOff() {
        // An all-zero payload to the same module turns ANC off; the listener again gets the answer
        // status.
        moduleSet("MmiStageAncOff", MOD_ANC, new byte[]{0, 0, 0}, (st, d) -> all().OnAncTurnOff(st));
    }

    public final void getPassThruGain() {
        // The gain is d[0] low and d[1] high, so {0x10, 0x01} gives 272; fewer than two bytes give
        // 0.
        moduleGet("MmiStageGetPassThruGain", MOD_PASSTHRU_GAIN, false, (st, d) -> all().notifyGetPassThruGain(d.length >= 2 ? Converter.bytesToShort(d[1], d[0]) : 0));
    }

    public final void setAncPassThruGain(short gain) {
        // The requested gain is echoed whatever the answer status is.
        moduleSet("MmiStageSetPassThruGain", MOD_PASSTHRU_GAIN, Converter.shortToBytes(gain), (st, d) -> all().notifySetAncPassThruGain(gain));
    }

    public final void getAncData() {
        // Listeners get the NV value with its length prefix removed, or an empty array if nothing
        // came back.
        cmd("MmiStageGetAncData", 0x0A00, nvRead(NV_ANC_DATA), 6, false, (st, d) -> all().notifyReadAncNv(nvData(d)));
    }

    public final void saveAncData(byte[] data, boolean relay) {
        byte[] payload = cat(Converter.shortToBytes((short) NV_ANC_DATA), data);
        // The partner write is queued before the agent's, and neither result is reported to
        // listeners.
        if (relay) cmd("MmiStage_WriteNVRelay", 0x0A01, payload, 6, true, (st, d) -> { });
        cmd("MmiStage_WriteNV", 0x0A01, payload, 6, false, (st, d) -> { });
    }

    public final void sendCustomCommand(byte[] frame, byte respType) {
        // frame must be a whole command frame: the id is little-endian at [4..5] and the payload
        // starts at [6], so a frame shorter than six bytes throws. The answer is handed over from
        // offset 0, and respType sets the frame type to expect.
        cmd("MmiStageCustomCommand", Converter.bytesToU16(frame[5], frame[4]), Arrays.copyOfRange(frame, 6, frame.length), 0, false,
                (st, d) -> all().notifyCustomResp(d)).respType(respType);
    }

    public final void getShareModeState() {
        moduleGet("MmiStageGetShareMode", MOD_SHARE_MODE, false, (st, d) -> all().notifyShareModeState(first(d)));
    }

    public final void setShareMode(boolean follower) {
        addStage(new MmiStageSetShareMode(this, follower));
    }

    public final void getPairingModeState() {
        moduleGet("MmiStageGetPairingMode", MOD_PAIRING_MODE, false, (st, d) -> all().notifyPairingModeState(first(d)));
    }

    public final void setPairingModeState(boolean on) {
        addStage(new MmiStageSetPairingModeState(this, on));
    }

    public final void getLinkHistory() {
        moduleGet("MmiStageGetLinkHistory", MOD_LINK_HISTORY, false, (st, d) -> {
            List<byte[]> records = new ArrayList<>();
            // The count is read unsigned, so 0x80 means 128.
            int count = first(d) & 0xFF;
            // Stops at the declared count or at the last complete record. With count 3 and 75
            // bytes, records come from [1..38) and [38..75); the third would end at 112, so only
            // two are reported.
            for (int i = 0; i < count && 1 + (i + 1) * LINK_RECORD <= d.length; i++) {
                records.add(Arrays.copyOfRange(d, 1 + i * LINK_RECORD, 1 + (i + 1) * LINK_RECORD));
            }
            // The reported count is the number of records actually copied.
            all().notifyLinkHistory(records.size(), records);
        });
    }

    /**
     * The payload is [action, address...]. On success the new status reported is the action,
     * otherwise the answer status; the old status is 0 and the name null.
     */
    public final void setDeviceLink(byte action, byte[] address) {
        moduleSet("MmiStageSetDeviceLink", MOD_DEVICE_LINK, cat(new byte[]{action}, address),
                (st, d) -> all().notifyLinkDeviceStatus((byte) 0, st == 0 ? action : st, address, null));
    }
}
