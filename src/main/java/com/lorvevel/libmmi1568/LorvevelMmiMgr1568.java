/*
 * Queues one MmiStageModule for each 1568 feature read or write and converts its answer into a
 * listener callback. A null value makes the stage a get and a non-null value a set, while a few
 * features use dedicated stage classes. handleNotification turns unsolicited module changes and
 * share-mode reports into listener calls, adding 200 to module ids.
 */
package com.lorvevel.libmmi1568;

import com.lorvevel.libbase.stage.RaceStageMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libmmi1568.stage.MmiStageGetAdvancedPassthroughStatus;
import com.lorvevel.libmmi1568.stage.MmiStageGetAutoPowerOffStatus;
import com.lorvevel.libmmi1568.stage.MmiStageGetTouchEnableStatus;
import com.lorvevel.libmmi1568.stage.MmiStageModule;
import com.lorvevel.libmmi1568.stage.MmiStageSetSidetoneLevel;
import com.lorvevel.libutils.Converter;

/**
 * MMI manager of the 1568 features, each a module of the app-common exchange (0x2C83 get,
 * 0x2C82 set): 0 touch, 1 auto power off [type LE16, seconds LE16], 2 in-ear, 4 auto play/pause,
 * 6 sidetone level [LE16], 7 sidetone on/off, 8 advanced pass-through, 9 game chat-mix ratio,
 * 10 game mic volume, 11 share mode, 12 ANC NV data. The device reports module changes as
 * 0x5C 0x2C82 [6..7]=module [8]=value (reported as module + 200) and its share-mode state as
 * 0x5A 0x0901 [6..7]=12 [8]=0 [9]=state.
 */
public class LorvevelMmiMgr1568 extends RaceStageMgr {
    static final String LOCKER_KEY = "AirohaMMI1568";
    static final String LISTENER_KEY = "LorvevelMmiMgr1568";
    /**
     * Module ids used by name; touch (0), auto power off (1) and sidetone level (6) appear as
     * literals.
     */
    static final int MOD_AUTO_PLAY_PAUSE = 4;
    static final int MOD_SIDETONE_STATE = 7;
    static final int MOD_ADVANCED_PASSTHROUGH = 8;
    static final int MOD_GAME_CHAT_MIX = 9;
    static final int MOD_GAME_MIC_VOLUME = 10;
    static final int MOD_SHARE_MODE = 11;
    static final int MOD_ANC_DATA = 12;

    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr = new LorvevelMmiListenerMgr();

    public LorvevelMmiMgr1568(String deviceAddr, AbstractHost host, LinkParam linkParam) {
        super("LorvevelMmiMgr1568", LISTENER_KEY, LOCKER_KEY, deviceAddr, host, linkParam);
    }

    public final void addListener(String key, LorvevelMmiListener1568 listener) {
        gLorvevelMmiListenerMgr.addListener(key, listener);
    }

    public final void removeListener(String key) {
        gLorvevelMmiListenerMgr.removeListener(key);
    }

    @Override
    public final void destroy() {
        // Tears down the base manager, then drops all listeners.
        super.destroy();
        gLorvevelMmiListenerMgr.clearListener();
    }

    private LorvevelMmiListener1568 all() {
        return gLorvevelMmiListenerMgr.all();
    }

    @Override
    protected final void notifyResponseTimeout(String stageName) {
        all().onResponseTimeout();
    }

    @Override
    protected final void notifyStopped(String stageName) {
        all().onStopped(stageName);
    }

    @Override
    protected final void notifySuccess(String stageName) {
        all().OnRespSuccess(stageName);
    }

    @Override
    protected final boolean handleNotification(int raceId, byte[] packet, int type) {
        // Module change report: the id is little-endian at [6..7] and the value at [8]. For
        // example, [6]=0x07, [7]=0 and [8]=1 report 207 with 1. The byte goes out signed, so 0xFF
        // arrives as -1.
        if (type == 0x5C && raceId == 0x2C82 && packet.length >= 9) {
            int module = Converter.bytesToU16(packet[7], packet[6]);
            all().notifyUpdateDeviceStatus(module + 200, packet[8]);
            return true;
        }
        // Share-mode report on module 12: the state at [9] is passed on only when [8] is 0, yet
        // the frame counts as handled either way.
        if (type == 0x5A && raceId == 0x0901 && packet.length >= 10 && Converter.bytesToU16(packet[7], packet[6]) == 12) {
            if (packet[8] == 0) all().notifyShareModeState(packet[9]);
            return true;
        }
        // Every other frame is left unhandled here.
        return false;
    }

    private static byte first(byte[] v) {
        return v.length > 0 ? v[0] : 0;
    }

    /**
     * A null value marks the stage as a read.
     */
    private void get(String name, int module, MmiStageModule.OnValue onValue) {
        addStage(new MmiStageModule(this, name, module, null, onValue));
    }

    private void set(String name, int module, byte[] value, MmiStageModule.OnValue onValue) {
        addStage(new MmiStageModule(this, name, module, value, onValue));
    }

    /**
     * One-byte on/off payload, 1 for on.
     */
    private static byte[] flag(boolean on) {
        return new byte[]{(byte) (on ? 1 : 0)};
    }

    public final void getTouchStatus() {
        addStage(new MmiStageGetTouchEnableStatus(this));
    }

    /**
     * On success the requested state is echoed. On failure the nonzero status itself is reported,
     * unlike auto play/pause, which reports 0xFF.
     */
    public final void setTouchStatus(boolean on) {
        set("MmiStageSetTouchEnableStatus", 0, flag(on), (st, v) -> all().notifyTouchOnOff(st == 0 ? (byte) (on ? 1 : 0) : st));
    }

    public final void getAutoPowerOffStatus() {
        addStage(new MmiStageGetAutoPowerOffStatus(this));
    }

    public final void setAutoPowerOffStatus(boolean on, int seconds) {
        // The payload is [type LE16, seconds LE16] with type 1 for on. seconds is cut to 16 bits,
        // so 70000 becomes 4464.
        byte[] type = Converter.shortToBytes((short) (on ? 1 : 0));
        byte[] secs = Converter.shortToBytes((short) seconds);
        set("MmiStageSetAutoPowerOffStatus", 1, new byte[]{type[0], type[1], secs[0], secs[1]}, (st, v) -> all().notifySetAutoPowerOffStatus(st));
    }

    /**
     * 0xFF reports a failed read.
     */
    public final void getAutoPlayPauseStatus() {
        get("MmiStageGetAutoPlayPauseStatus", MOD_AUTO_PLAY_PAUSE, (st, v) -> all().notifyIrOnOff(st == 0 ? first(v) : (byte) 0xFF));
    }

    public final void setAutoPlayPauseStatus(boolean on) {
        set("MmiStageSetAutoPlayPauseStatus", MOD_AUTO_PLAY_PAUSE, flag(on), (st, v) -> all().notifyIrOnOff(st == 0 ? flag(on)[0] : (byte) 0xFF));
    }

    /**
     * The level is v[0] low and v[1] high; fewer than two bytes give 0.
     */
    public final void getSidetoneLevel() {
        get("MmiStageGetSidetoneLevel", 6, (st, v) -> all().notifySidetoneLevel(v.length >= 2 ? Converter.bytesToShort(v[1], v[0]) : 0));
    }

    public final void setSidetoneLevel(short level) {
        addStage(new MmiStageSetSidetoneLevel(this, level));
    }

    public final void getSidetoneState() {
        get("MmiStageGetSidetoneState", MOD_SIDETONE_STATE, (st, v) -> all().notifySidetoneState(first(v)));
    }

    /**
     * Same echo-or-status rule as setTouchStatus.
     */
    public final void setSidetoneState(boolean on) {
        set("MmiStageSetSidetoneState", MOD_SIDETONE_STATE, flag(on), (st, v) -> all().notifySidetoneState(st == 0 ? (byte) (on ? 1 : 0) : st));
    }

    public final void getAdvancedPassthroughStatus() {
        addStage(new MmiStageGetAdvancedPassthroughStatus(this));
    }

    /**
     * Same echo-or-status rule as setTouchStatus.
     */
    public final void setAdvancedPassthroughStatus(boolean on) {
        set("MmiStageSetAdvancedPassthroughStatus", MOD_ADVANCED_PASSTHROUGH, flag(on), (st, v) -> all().notifyAdvancedPassthroughOnOff(st == 0 ? (byte) (on ? 1 : 0) : st));
    }

    public final void getGameChatMixRatio() {
        get("MmiStageGetGameChatMixRatio", MOD_GAME_CHAT_MIX, (st, v) -> all().notifyGameChatMixRatio(first(v)));
    }

    /**
     * The ratio is cut to one byte, so 300 becomes 44, and is echoed whatever the status is.
     */
    public final void setGameChatMixRatio(int ratio) {
        set("MmiStageSetGameChatMixRatio", MOD_GAME_CHAT_MIX, new byte[]{(byte) ratio}, (st, v) -> all().notifyGameChatMixRatio((byte) ratio));
    }

    public final void getGameMicVolume() {
        get("MmiStageGetGameMicVolume", MOD_GAME_MIC_VOLUME, (st, v) -> all().notifyGameMicVolume(first(v)));
    }

    /**
     * The volume is cut to one byte and echoed in the same way, without checking the status.
     */
    public final void setGameMicVolume(int volume) {
        set("MmiStageSetGameMicVolume", MOD_GAME_MIC_VOLUME, new byte[]{(byte) volume}, (st, v) -> all().notifyGameMicVolume((byte) volume));
    }

    public final void getShareModeState() {
        get("MmiStageGetShareModeState", MOD_SHARE_MODE, (st, v) -> all().notifyShareModeState(first(v)));
    }

    /**
     * Only the set status is reported; the new state comes from getShareModeState or the 0x0901
     * report.
     */
    public final void setShareMode(byte mode) {
        set("MmiStageSetShareMode", MOD_SHARE_MODE, new byte[]{mode}, (st, v) -> all().notifySetShareModeStatus(st));
    }

    /**
     * The module answer is handed on unchanged.
     */
    public final void getAncData() {
        get("MmiStageGetAncData", MOD_ANC_DATA, (st, v) -> all().notifyReadAncNv(v));
    }
}
