/*
 * Queues MMI work as stages on the RaceStageMgr base. Each public method adds one or more stages,
 * mostly MmiStageRace built by moduleGet, moduleSet or nvWrite, whose callback turns the answer
 * into a LorvevelMmiListener call. Stages from one call are added in the order written, so
 * multi-step operations such as set then reload, or partner then agent, depend on that order.
 * checkPartnerExistence sets the AWS peer that relayed stages go to, and checkAgentChannel sets
 * the static MmiStage.gIsAgentRight.
 */
package com.lorvevel.libmmi;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.stage.RaceStageMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libmmi.stage.MmiStageGetClassicUserDeviceName;
import com.lorvevel.libmmi.stage.MmiStageGetClassicUserDeviceNameRelay;
import com.lorvevel.libmmi.stage.MmiStageGetFwVersion;
import com.lorvevel.libmmi.stage.MmiStageGetKeyMap;
import com.lorvevel.libmmi.stage.MmiStageGetKeyMapRelay;
import com.lorvevel.libmmi.stage.MmiStageGetVaIndex;
import com.lorvevel.libmmi.stage.MmiStageGetVaIndexRelay;
import com.lorvevel.libmmi.stage.MmiStageRace;
import com.lorvevel.libmmi.stage.MmiStageReloadNv;
import com.lorvevel.libmmi.stage.MmiStageReloadNvRelay;
import com.lorvevel.libmmi.stage.MmiStageSetKeyMap;
import com.lorvevel.libmmi.stage.MmiStageSetKeyMapRelay;
import com.lorvevel.libmmi.stage.MmiStageSetPeerKeyMap;
import com.lorvevel.libmmi.stage.MmiStageSetPeerKeyMapRelay;
import com.lorvevel.libmmi.stage.MmiStageSetVaIndex;
import com.lorvevel.libmmi.stage.MmiStageSetVaIndexRelay;
import com.lorvevel.libmmi.stage.MmiStageTwsGetBattery;
import com.lorvevel.libutils.Converter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * MMI manager of the 155x/1568/158x chips. Key maps, VA index, name, versions and battery use
 * their own stages (NV 0x0A00/0x0A01, 0x1C07, 0x0CD6). The settings without their own command are
 * modules of the app-common exchange: get 0x2C83 [module LE16] answers [6]=status [7..8]=module
 * [9..]=value, set 0x2C82 [module LE16][value]. Modules: 0x0005 ANC [filter, mode, sync],
 * 0x0020 pass-through gain [LE16], 0x0021 agent channel [1 = right], 0x0022 find me
 * [behavior, type, target], 0x0023 game mode, 0x0024 auto play/pause, 0x0025 leakage detection
 * [result, sealing...], 0x0026 VID/PID [LE16, LE16]. The device reports module changes as
 * 0x5C 0x2C81 [6..7]=module [8]=value.
 */
public class LorvevelMmiMgr extends RaceStageMgr {
    /**
     * Also returned by MmiStage.getLockerKey, so every MMI stage works under this same key.
     */
    public static final String LOCKER_KEY = "LorvevelMMI";
    static final String LISTENER_KEY = "LorvevelMmiMgr";
    public static final int RACE_MODULE_SET = 0x2C82;
    public static final int RACE_MODULE_GET = 0x2C83;
    public static final int RACE_MODULE_NOTIFY = 0x2C81;
    public static final int RACE_NV_READ = 0x0A00;
    public static final int RACE_NV_WRITE = 0x0A01;
    public static final short MOD_ANC = 0x0005;
    public static final short MOD_PASSTHRU_GAIN = 0x0020;
    public static final short MOD_AGENT_CHANNEL = 0x0021;
    public static final short MOD_FIND_ME = 0x0022;
    public static final short MOD_GAME_MODE = 0x0023;
    public static final short MOD_AUTO_PLAY_PAUSE = 0x0024;
    public static final short MOD_LEAKAGE = 0x0025;
    public static final short MOD_FW_INFO = 0x0026;
    static final int NV_DEVICE_NAME = 0xF203;
    static final int NV_VA_INDEX = 0xF2EA;
    static final int NV_ANC_DATA = 0xE1E0;

    /**
     * Each stage copies this reference in MmiStage's constructor, so replacing the field would not
     * reach stages already built.
     */
    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr = new LorvevelMmiListenerMgr();

    public LorvevelMmiMgr(String deviceAddr, AbstractHost host, LinkParam linkParam) {
        super("LorvevelMmiMgr", LISTENER_KEY, LOCKER_KEY, deviceAddr, host, linkParam);
    }

    public final void addListener(String key, LorvevelMmiListener listener) {
        gLorvevelMmiListenerMgr.addListener(key, listener);
    }

    public final void removeListener(String key) {
        gLorvevelMmiListenerMgr.removeListener(key);
    }

    @Override
    public final void destroy() {
        super.destroy();
        gLorvevelMmiListenerMgr.clearListener();
    }

    @Override
    protected final void notifyResponseTimeout(String stageName) {
        gLorvevelMmiListenerMgr.notifyResponseTimeout();
    }

    @Override
    protected final void notifyStopped(String stageName) {
        gLorvevelMmiListenerMgr.onStopped(stageName);
    }

    @Override
    protected final void notifySuccess(String stageName) {
        gLorvevelMmiListenerMgr.notifyAppListenersSuccess(stageName);
    }

    /**
     * Handles only 0x2C81 frames of type 0x5C and returns false for anything else. The module is
     * bytes 6..7 little-endian and the value is byte 8 unsigned, so 0x23 0x00 0x01 gives module
     * 0x0023 with value 1.
     */
    @Override
    protected final boolean handleNotification(int raceId, byte[] packet, int type) {
        if (type != 0x5C || raceId != RACE_MODULE_NOTIFY || packet.length < 9) return false;
        gLorvevelMmiListenerMgr.all().notifyUpdateDeviceStatus(Converter.bytesToU16(packet[7], packet[6]), packet[8] & 0xFF);
        return true;
    }

    private LorvevelMmiListener all() {
        return gLorvevelMmiListenerMgr.all();
    }

    /**
     * Returns a followed by b in a new array; {0x05, 0x00} and {1, 2, 0} give {0x05, 0x00, 1, 2,
     * 0}.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Data offset 9 makes the callback see only the module value, past status and module id; relay
     * sends the read to the partner.
     */
    private void moduleGet(String name, short module, boolean relay, MmiStageRace.OnResp onResp) {
        addStage(new MmiStageRace(this, name, RACE_MODULE_GET, Converter.shortToBytes(module), 9, relay, onResp));
    }

    /**
     * Set commands are never relayed; the callback gets the bytes after offset 9.
     */
    private void moduleSet(String name, short module, byte[] value, MmiStageRace.OnResp onResp) {
        addStage(new MmiStageRace(this, name, RACE_MODULE_SET, concat(Converter.shortToBytes(module), value), 9, false, onResp));
    }

    /**
     * The cast keeps the low 16 bits, so keys above 0x7FFF such as 0xF203 still go out as their
     * two bytes; the callback's data starts at offset 7.
     */
    private void nvWrite(String name, int key, byte[] data, boolean relay, MmiStageRace.OnResp onResp) {
        addStage(new MmiStageRace(this, name, RACE_NV_WRITE, concat(Converter.shortToBytes((short) key), data), 7, relay, onResp));
    }

    /**
     * Empty data reads as 0, so callbacks cannot tell a missing value from a zero.
     */
    private static byte first(byte[] data) {
        return data.length > 0 ? data[0] : 0;
    }

    /** Which side the agent is on. */
    public final void checkAgentChannel() {
        moduleGet("MmiStageGetAgentChannel", MOD_AGENT_CHANNEL, false, (st, d) -> {
            // Only a successful read updates the shared flag and informs listeners; on failure
            // nothing is reported.
            if (st == 0) {
                com.lorvevel.libmmi.stage.MmiStage.gIsAgentRight = first(d) == 1;
                all().notifyAgentIsRight(first(d) == 1);
            }
        });
    }

    /** Whether a partner is linked (0x0D00 lists an AWS peer, type 5); the peer becomes the relay target. */
    public final void checkPartnerExistence() {
        // The status is not checked; when no AWS peer is found, null is passed to setAwsPeerDst
        // and listeners hear false.
        addStage(new MmiStageRace(this, "MmiStageCheckPartnerExistence", 0x0D00, new byte[0], 6, false, (st, d) -> {
            Dst peer = findAwsPeer(d, 0);
            setAwsPeerDst(peer);
            all().notifyPartnerIsExisting(peer != null);
        }));
    }

    public final void getBattery(byte role) {
        addStage(new MmiStageTwsGetBattery(this, role));
    }

    public final void getFwVersion(AgentPartnerEnum role) {
        addStage(new MmiStageGetFwVersion(this, role.getId()));
    }

    public final void getFwInfo(final AgentPartnerEnum role) {
        // Relayed only for the partner. requireData(4) matches the four bytes read: data 94 0E 12
        // 34 reports vendor "0E94" and product "3412".
        addStage(new MmiStageRace(this, "MmiStageGetFwInfo", RACE_MODULE_GET, Converter.shortToBytes(MOD_FW_INFO), 9,
                role == AgentPartnerEnum.PARTNER, (st, d) -> all().notifyFwInfo(role.getId(),
                String.format("%04X", Converter.bytesToU16(d[1], d[0])), String.format("%04X", Converter.bytesToU16(d[3], d[2]))))
                .requireData(4));
    }

    public final void getClassicDeviceName(AgentPartnerEnum role) {
        addStage(role == AgentPartnerEnum.PARTNER ? new MmiStageGetClassicUserDeviceNameRelay(this) : new MmiStageGetClassicUserDeviceName(this));
    }

    /**
     * Always writes the agent's name NV first; the partner copy follows only when relay is set,
     * and each reports its own role, with status 0 as success.
     */
    public final void setClassicDeviceName(String name, boolean relay) {
        final byte[] data = name.getBytes(StandardCharsets.UTF_8);
        nvWrite("MmiStageSetClassicDeviceName", NV_DEVICE_NAME, data, false, (st, d) -> all().notifySetDeviceName(AgentPartnerEnum.AGENT.getId(), st == 0));
        if (relay) {
            nvWrite("MmiStageSetClassicDeviceNameRelay", NV_DEVICE_NAME, data, true, (st, d) -> all().notifySetDeviceName(AgentPartnerEnum.PARTNER.getId(), st == 0));
        }
    }

    /**
     * Each flag adds its own stage; with both false nothing is queued.
     */
    public final void getKeyMap(boolean agent, boolean relay) {
        if (agent) addStage(new MmiStageGetKeyMap(this));
        if (relay) addStage(new MmiStageGetKeyMapRelay(this));
    }

    /** Writes the gestures to set (own and peer key map NV), then reloads the key map NV. */
    public final void setKeyMap(boolean agent, boolean relay) {
        // Each side gets three stages in this order: key map, peer key map, then the reload of NV
        // 0xF2E7; the agent's stages are queued before the partner's.
        if (agent) {
            addStage(new MmiStageSetKeyMap(this));
            addStage(new MmiStageSetPeerKeyMap(this));
            addStage(new MmiStageReloadNv(this, (short) 0xF2E7));
        }
        if (relay) {
            addStage(new MmiStageSetKeyMapRelay(this));
            addStage(new MmiStageSetPeerKeyMapRelay(this));
            addStage(new MmiStageReloadNvRelay(this, (short) 0xF2E7));
        }
    }

    public final void getVaIndex(boolean agent, boolean relay) {
        if (agent) addStage(new MmiStageGetVaIndex(this));
        if (relay) addStage(new MmiStageGetVaIndexRelay(this));
    }

    /** Writes the VA index NV and reloads it: the partner's first, the agent's last. */
    public final void setVaIndex(byte index, boolean relay) {
        // The agent write comes first and the agent reload last, with the partner's write and
        // reload between them when relay is set.
        addStage(new MmiStageSetVaIndex(this, index));
        if (relay) {
            addStage(new MmiStageSetVaIndexRelay(this, index));
            addStage(new MmiStageReloadNvRelay(this, (short) NV_VA_INDEX));
        }
        addStage(new MmiStageReloadNv(this, (short) NV_VA_INDEX));
    }

    public final void findMe(byte behavior, byte type, byte target) {
        moduleSet("MmiStageFindMe", MOD_FIND_ME, new byte[]{behavior, type, target}, (st, d) -> all().OnFindMeState(st));
    }

    /** Starts (1) or stops (0) the detection, then reads its result. */
    public final void doLeakageDetection(boolean start) {
        // The start/stop result is dropped; the read queued right after it reports the outcome.
        moduleSet("MmiStageStartLeakageDetection", MOD_LEAKAGE, new byte[]{(byte) (start ? 1 : 0)}, (st, d) -> { });
        // Data {1, 0x0A, 0x0B} reports result 1 with sealing {0x0A, 0x0B}; data {1} reports
        // sealing null.
        moduleGet("MmiStageLeakageDetection", MOD_LEAKAGE, false, (st, d) ->
                all().notifyLeakageDetectionStatus(st, first(d), d.length > 1 ? Arrays.copyOfRange(d, 1, d.length) : null, AgentPartnerEnum.AGENT));
    }

    public final void getGameModeState() {
        moduleGet("MmiStageGetGameMode", MOD_GAME_MODE, false, (st, d) -> all().notifyGameModeState(first(d)));
    }

    public final void setGameModeState(final boolean on) {
        // Reports true only for status 0 with on set, so turning off, or any failure, reports
        // false.
        moduleSet("MmiStageSetGameMode", MOD_GAME_MODE, new byte[]{(byte) (on ? 1 : 0)}, (st, d) -> all().onGameModeStateChanged(st == 0 && on));
    }

    public final void getAutoPlayPauseStatus() {
        moduleGet("MmiStageGetAutoPlayPause", MOD_AUTO_PLAY_PAUSE, false, (st, d) -> all().notifyIrOnOff(st == 0 ? first(d) : (byte) 0xFF));
    }

    public final void setAutoPlayPauseStatus(boolean on) {
        // On success it reports the requested value, not one read back from the device.
        moduleSet("MmiStageSetAutoPlayPause", MOD_AUTO_PLAY_PAUSE, new byte[]{(byte) (on ? 1 : 0)}, (st, d) -> all().notifyIrOnOff(st == 0 ? (byte) (on ? 1 : 0) : (byte) 0xFF));
    }

    /** Reads the ANC filter and the gain, reported together. */
    public final void getAncStatus() {
        // The first callback stores the filter in this one-element array for the second to read,
        // so the two stages must run in the order added; if unset it stays 0.
        final byte[] filter = new byte[1];
        moduleGet("MmiStageGetAncStatus", MOD_ANC, false, (st, d) -> filter[0] = first(d));
        // Gain is bytes 0..1 little-endian, or 0 when fewer than two bytes came back.
        moduleGet("MmiStageGetAncGain", MOD_PASSTHRU_GAIN, false, (st, d) ->
                all().notifyAncStatus(filter[0], d.length >= 2 ? Converter.bytesToShort(d[1], d[0]) : 0));
    }

    public final void turnAncOn(byte filter, byte mode, byte sync) {
        moduleSet("MmiStageAncOn", MOD_ANC, new byte[]{filter, mode, sync}, (st, d) -> all().OnAncTurnOn(st));
    }

    public final void turnAncOff(byte sync) {
        moduleSet("MmiStageAncOff", MOD_ANC, new byte[]{0, 0, sync}, (st, d) -> all().OnAncTurnOff(st));
    }

    public final void getPassThruGain() {
        // Data 10 FF gives (short) 0xFF10, which is reported as -240.
        moduleGet("MmiStageGetPassThruGain", MOD_PASSTHRU_GAIN, false, (st, d) ->
                all().notifyGetPassThruGain(d.length >= 2 ? Converter.bytesToShort(d[1], d[0]) : 0));
    }

    public final void setAncPassThruGain(final short gain, byte sync, boolean save) {
        // The payload is module, the gain's two bytes, sync, then 1 or 0 for save; listeners get
        // the requested gain whatever the status.
        moduleSet("MmiStageSetPassThruGain", MOD_PASSTHRU_GAIN, concat(Converter.shortToBytes(gain), new byte[]{sync, (byte) (save ? 1 : 0)}),
                (st, d) -> all().notifySetAncPassThruGain(gain));
    }

    /** Reads the ANC NV data. */
    public final void getAncData() {
        // Data from offset 8 is reported whole and without a status check.
        addStage(new MmiStageRace(this, "MmiStageGetAncData", RACE_NV_READ,
                concat(Converter.shortToBytes((short) NV_ANC_DATA), Converter.shortToBytes((short) 1000)), 8, false,
                (st, d) -> all().notifyReadAncNv(d)));
    }

    /** Writes ANC NV data to the partner (with relay) and then to the agent, whose write ends the save. */
    public final void saveAncData(byte[] data, boolean relay, int nvKey) {
        // The partner write, when asked for, is queued before the agent's; neither callback
        // reports anything of its own.
        if (relay) nvWrite("MmiStage_WriteNVRelay", nvKey, data, true, (st, d) -> { });
        nvWrite("MmiStage_WriteNV", nvKey, data, false, (st, d) -> { });
    }

    /** Sends a whole RACE frame as given and reports the answer of the given type with the same id. */
    public final void sendCustomCommand(byte[] frame, byte respType) {
        // Frame bytes 4..5 are the id, little-endian, so 0x00 then 0x0A give 0x0A00. The frame
        // needs at least 6 bytes, and everything from byte 6 on is sent as the payload.
        int raceId = Converter.bytesToU16(frame[5], frame[4]);
        // Offset 0 hands listeners the whole answer frame, whose type is set by respType.
        addStage(new MmiStageRace(this, "MmiStageCustomCommand", raceId, Arrays.copyOfRange(frame, 6, frame.length), 0, false,
                (st, d) -> all().notifyCustomResp(d)).respType(respType));
    }
}
