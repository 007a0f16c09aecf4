/*
 * Adds a set of device-setting commands to the basic V3 plugin. Each public getter or setter sends
 * one command id, sometimes with a single int parameter taken from an enum's value, a boolean or
 * an index. Replies arrive through onResponse, onError and onFailed, and all three pass through
 * the static createResponse switch. That switch maps the packet's command id to a typed
 * FinalCustomCommandSubscriber response, which is published through this plugin's own
 * FinalCustomCommandPublisher. When the switch returns null for an unknown command, the packet
 * goes to the superclass handler instead. The publisher is registered when the plugin starts and
 * unregistered when it stops.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.CompositeBasicPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.FinalCustomCommandPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.FinalCustomCommandSubscriber;

import java.util.function.Function;

public class V3CompositeBasicPlugin extends V3BasicPlugin implements CompositeBasicPlugin  {
    /**
     * Used only by the log line that reports commands createResponse does not map.
     */
    private static final String TAG = "V3CompositeBasicPlugin";

    /**
     * Each id is sent as the command of an outgoing packet and matched again against
     * packet.getCommand() on the reply, so a request and its reply share one constant. All values
     * here differ from each other. That is required, because createResponse uses them as case
     * labels of one switch and duplicates would not compile.
     */
    private static final class COMMANDS {
        static final int V3_GET_BATTERY_LEVEL = 0x32;
        static final int V3_GET_VOICE_PROMPT_LANGUAGE = 0x36;
        static final int V3_SET_VOICE_PROMPT_LANGUAGE = 0x37;
        static final int V3_FACTORY_RESET = 0x38;
        static final int V3_SET_HEAR_THROUGH_MODE = 0x40;
        static final int V3_GET_HEAR_THROUGH_MODE = 0x3F;
        static final int V3_SET_VOLUME_CURVE_PATTERN = 0x3C;
        static final int V3_GET_VOLUME_CURVE_PATTERN = 0x3B;
        static final int V3_SET_VOLUME_STEP_MODE = 0x3E;
        static final int V3_GET_VOLUME_STEP_MODE = 0x3D;
        static final int V3_GET_VOLUME_STEP_USER_MODE = 0x41;
        static final int V3_SET_VOLUME_STEP_USER_MODE = 0x42;
        static final int V3_GET_HIGH_DEFINITION_MODE = 0x43;
        static final int V3_SET_HIGH_DEFINITION_MODE = 0x44;
        static final int V3_START_PAIRING_MODE = 0x47;
        /**
         * Stop-pairing is out of numeric order: it is listed next to start-pairing, but its value
         * sits after the device-info block.
         */
        static final int V3_STOP_PAIRING_MODE = 0x5D;
        static final int V3_GET_SOUND_OPTIMIZE_MODE = 0x48;
        static final int V3_SET_SOUND_OPTIMIZE_MODE = 0x49;
        static final int V3_GET_TOUCH_OPERATION_MODE = 0x4A;
        static final int V3_SET_TOUCH_OPERATION_MODE = 0x4B;
        static final int V3_GET_LED_SETTING = 0x4C;
        static final int V3_SET_LED_SETTING = 0x4D;
        static final int V3_GET_AUTO_POWER_OFF = 0x4E;
        static final int V3_SET_AUTO_POWER_OFF = 0x4F;
        static final int V3_GET_GUIDANCE_VOLUME = 0x50;
        static final int V3_SET_GUIDANCE_VOLUME = 0x51;
        static final int V3_GET_TONE_SOUND_VOLUME = 0x52;
        static final int V3_SET_TONE_SOUND_VOLUME = 0x53;

        /**
         * These commands follow the same send and reply pattern as those above. Their ids are
         * consecutive from V3_GET_SOUND_OPTIMIZE_ENABLE up to V3_DISCONNECT_2ND_DEVICE.
         */
        static final int V3_GET_SOUND_OPTIMIZE_ENABLE = 0x54;
        static final int V3_SET_SOUND_OPTIMIZE_ENABLE = 0x55;
        static final int V3_GET_NOISE_CONTROL = 0x56;
        static final int V3_SET_NOISE_CONTROL = 0x57;
        /**
         * The same value is used by NOTIFICATIONS.V3_UPDATE_DEVICE_INFO. The two never meet,
         * because notifications are matched only in onNotification and commands only in
         * createResponse.
         */
        static final int V3_GET_NUM_DEVICE_INFO = 0x58;
        static final int V3_GET_DEVICE_INFO = 0x59;
        static final int V3_REMOVE_DEVICE_INFO = 0x5A;
        static final int V3_CONNECT_2ND_DEVICE = 0x5B;
        static final int V3_DISCONNECT_2ND_DEVICE = 0x5C;


    }

    /**
     * Notification ids are checked only in onNotification, in a switch separate from the command
     * ids.
     */
    private static final class NOTIFICATIONS {
        static final int V3_UPDATE_DEVICE_INFO = 0x58;
    }

    /**
     * Owned by this instance and created once, in the constructor. Every typed response and
     * device-info update from this plugin is published through it, so it must be the same object
     * that onStarted registers and onStopped unregisters.
     */
    private final FinalCustomCommandPublisher finalCustomCommandPublisher;

    public V3CompositeBasicPlugin(GaiaSender sender) {
        // The sender is passed straight to V3BasicPlugin, which owns it. This class never touches
        // the sender directly and sends only through sendPacket.
        super(sender);
        // The publisher exists from construction, but it reaches the publication manager only when
        // onStarted runs.
        finalCustomCommandPublisher = new FinalCustomCommandPublisher();
    }
    @Override
    public void fetchFactoryReset() {
        // Sent without a parameter. Whatever packet comes back, createResponse turns it into a
        // FactoryResetResponse carrying just the reason, which is null on success.
        sendPacket(COMMANDS.V3_FACTORY_RESET);
    }

    @Override
    public void getBatteryLevel() {
        // The reply is built by GetBatteryLevelResponse.create, which receives the whole packet
        // and the reason. It is the only case that hands the raw packet to the response type.
        sendPacket(COMMANDS.V3_GET_BATTERY_LEVEL);
    }

    @Override
    public void getHearThroughMode() {
        sendPacket(COMMANDS.V3_GET_HEAR_THROUGH_MODE);
    }

    @Override
    public void setHearThroughMode(FinalCustomCommandPlugin.HearThroughMode mode) {
        // The enum's value becomes the single parameter. A null mode throws NullPointerException
        // when value is read, before anything is sent.
        sendPacket(COMMANDS.V3_SET_HEAR_THROUGH_MODE, mode.value);
    }

    @Override
    public void getVoicePromptLanguage() {
        sendPacket(COMMANDS.V3_GET_VOICE_PROMPT_LANGUAGE);
    }

    @Override
    public void setVoicePromptLanguage(FinalCustomCommandPlugin.VoicePromptLanguage language) {
        // Same pattern as the hear-through setter: the language enum's value is the only
        // parameter.
        sendPacket(COMMANDS.V3_SET_VOICE_PROMPT_LANGUAGE, language.value);
    }

    @Override
    public void setVolumeCurvePattern(int parameter) {
        // The raw int is sent unchanged, with no range check in this class.
        sendPacket(COMMANDS.V3_SET_VOLUME_CURVE_PATTERN, parameter);
    }

    @Override
    public void getVolumeCurvePattern() {
        sendPacket(COMMANDS.V3_GET_VOLUME_CURVE_PATTERN);
    }

    @Override
    public void setVolumeStepMode(boolean mode) {
        // The boolean is encoded as an int parameter: true sends 1 and false sends 0.
        sendPacket(COMMANDS.V3_SET_VOLUME_STEP_MODE, mode ? 1 : 0);
    }

    @Override
    public void getVolumeStepMode() {
        sendPacket(COMMANDS.V3_GET_VOLUME_STEP_MODE);
    }

    @Override
    public void getVolumeStepUserMode() {
        // The reply's first data byte is converted back through VolumeStepUserMode.findByValue in
        // createResponse.
        sendPacket(COMMANDS.V3_GET_VOLUME_STEP_USER_MODE);
    }

    @Override
    public void setVolumeStepUserMode(FinalCustomCommandPlugin.VolumeStepUserMode mode) {
        // The enum value is sent, and the reply's first data byte is published as
        // SetVolumeStepUserModeResponse.
        sendPacket(COMMANDS.V3_SET_VOLUME_STEP_USER_MODE, mode.value);
    }

    @Override
    public void getHighDefinitionMode() {
        sendPacket(COMMANDS.V3_GET_HIGH_DEFINITION_MODE);
    }

    @Override
    public void setHighDefinitionMode(FinalCustomCommandPlugin.HighDefinitionMode mode) {
        // A null mode throws NullPointerException here before sending, as with the other
        // enum-based setters.
        sendPacket(COMMANDS.V3_SET_HIGH_DEFINITION_MODE, mode.value);
    }

    @Override
    public void startPairingMode() {
        // Sent without a parameter. The reply's first data byte goes into StartPairingResponse.
        sendPacket(COMMANDS.V3_START_PAIRING_MODE);
    }

    @Override
    public void stopPairingMode() {
        // Sent without a parameter, like start-pairing. Its reply is handled by the last case in
        // createResponse.
        sendPacket(COMMANDS.V3_STOP_PAIRING_MODE);
    }

    @Override
    public void getSoundOptimizerMode() {
        sendPacket(COMMANDS.V3_GET_SOUND_OPTIMIZE_MODE);
    }

    @Override
    public void setSoundOptimizerMode(FinalCustomCommandPlugin.SoundOptimizeMode mode) {
        // The enum value is the parameter. The reply's first byte is published as
        // SetSoundOptimizerModeResponse.
        sendPacket(COMMANDS.V3_SET_SOUND_OPTIMIZE_MODE, mode.value);
    }

    @Override
    public void getTouchOperation() {
        sendPacket(COMMANDS.V3_GET_TOUCH_OPERATION_MODE);
    }

    @Override
    public void setTouchOperation(FinalCustomCommandPlugin.TouchOperationMode mode) {
        // The touch-operation enum value is the single parameter.
        sendPacket(COMMANDS.V3_SET_TOUCH_OPERATION_MODE, mode.value);
    }

    @Override
    public void getLEDSetting() {
        sendPacket(COMMANDS.V3_GET_LED_SETTING);
    }

    @Override
    public void setLEDSetting(FinalCustomCommandPlugin.LEDSetting setting) {
        // The LED setting enum value is the single parameter.
        sendPacket(COMMANDS.V3_SET_LED_SETTING, setting.value);
    }

    @Override
    public void getAutoPowerOff() {
        sendPacket(COMMANDS.V3_GET_AUTO_POWER_OFF);
    }

    @Override
    public void setAutoPowerOff(FinalCustomCommandPlugin.AutoPowerOffMode mode) {
        // The auto-power-off enum value is the single parameter.
        sendPacket(COMMANDS.V3_SET_AUTO_POWER_OFF, mode.value);
    }

    @Override
    public void getGuidanceVolume() {
        sendPacket(COMMANDS.V3_GET_GUIDANCE_VOLUME);
    }

    @Override
    public void setGuidanceVolume(FinalCustomCommandPlugin.VoiceGuidanceVolume volume) {
        // The guidance volume enum value is the single parameter.
        sendPacket(COMMANDS.V3_SET_GUIDANCE_VOLUME, volume.value);
    }

    @Override
    public void getToneSoundVolume() {
        sendPacket(COMMANDS.V3_GET_TONE_SOUND_VOLUME);
    }

    @Override
    public void setToneSoundVolume(FinalCustomCommandPlugin.ToneSoundVolume volume) {
        // The tone sound volume enum value is the single parameter.
        sendPacket(COMMANDS.V3_SET_TONE_SOUND_VOLUME, volume.value);
    }

    @Override
    public void getSoundOptimizerEnable() {
        sendPacket(COMMANDS.V3_GET_SOUND_OPTIMIZE_ENABLE);
    }

    @Override
    public void setSoundOptimizerEnable(int enable) {
        // Unlike most setters here, this takes a raw int and sends it unchanged, so any int value
        // reaches sendPacket.
        sendPacket(COMMANDS.V3_SET_SOUND_OPTIMIZE_ENABLE, enable);
    }

    @Override
    public void getNoiseControl() {
        // The reply byte is mapped back with NoiseControl.findByValue.
        sendPacket(COMMANDS.V3_GET_NOISE_CONTROL);
    }

    @Override
    public void getNumberOfDeviceInfo() {
        // On failure the published count is 0, so subscribers cannot tell a failed request from a
        // count of zero by the number alone.
        sendPacket(COMMANDS.V3_GET_NUM_DEVICE_INFO);
    }

    @Override
    public void getDeviceInfo() {
        // Sent without an index. The whole reply data array is passed on rather than a single
        // byte.
        sendPacket(COMMANDS.V3_GET_DEVICE_INFO);
    }

    @Override
    public void removeDeviceInfo(int index) {
        // The index is sent as given. This class does not check it against the count from
        // getNumberOfDeviceInfo.
        sendPacket(COMMANDS.V3_REMOVE_DEVICE_INFO, index);
    }

    @Override
    public void connect2ndDevice(int index) {
        // The index is passed unchanged as the single parameter.
        sendPacket(COMMANDS.V3_CONNECT_2ND_DEVICE, index);
    }

    @Override
    public void disconnect2ndDevice(int index) {
        // The index is passed unchanged as the single parameter.
        sendPacket(COMMANDS.V3_DISCONNECT_2ND_DEVICE, index);
    }

    @Override
    public void setNoiseControl(FinalCustomCommandPlugin.NoiseControl mode) {
        // The noise control enum value is the single parameter. A null mode throws before sending.
        sendPacket(COMMANDS.V3_SET_NOISE_CONTROL, mode.value);
    }

    @Override
    public void onStarted() {
        // The superclass start logic runs first, then the publisher is registered.
        super.onStarted();
        // Publishes from this plugin reach subscribers only through the registered publisher.
        GaiaClientService.getPublicationManager().register(finalCustomCommandPublisher);
    }

    @Override
    protected void onStopped() {
        // The superclass stop logic runs before the publisher is withdrawn.
        super.onStopped();
        // The same instance registered in onStarted is unregistered here, which is why the field
        // is final.
        GaiaClientService.getPublicationManager().unregister(finalCustomCommandPublisher);
    }

    @Override
    protected void onFailed(GaiaPacket packet, Reason reason) {
        // Only command packets are mapped. For any other packet type the method does nothing
        // further, including not calling super.onFailed.
        CommandPacket command = (packet instanceof CommandPacket ) ? (CommandPacket) packet : null;
        if (command != null) {
            // For a CommandPacket, the case branches and the generic helper need a non-null
            // reason. If reason is null there, IllegalArgumentException propagates out of this
            // handler.
            FinalCustomCommandSubscriber.Response response = createResponse(command, reason);
            if (response != null) {
                finalCustomCommandPublisher.publish(response);
            } else {
                // The command id is not known to createResponse, so the failure gets the
                // superclass's default handling.
                super.onFailed(packet, reason);
            }
        }
    }

    @Override
    protected void onNotification(NotificationPacket packet) {
        // Dispatch uses the notification's command field, matched against NOTIFICATIONS rather
        // than COMMANDS.
        switch (packet.getCommand()) {
            case NOTIFICATIONS.V3_UPDATE_DEVICE_INFO: {
                // The full payload goes to the publisher unparsed. Reading it is left to
                // publishUpdateDeviceInfo and its subscribers.
                finalCustomCommandPublisher.publishUpdateDeviceInfo(packet.getPayload());
                break;
            }
            default:
                // Any other notification id keeps the superclass behaviour.
                super.onNotification(packet);
                break;
        }
    }

    @Override
    protected void onResponse(ResponsePacket response, CommandPacket command) {
        // A successful reply has no reason, so null is passed. Success responses built here
        // therefore carry a null reason.
        FinalCustomCommandSubscriber.Response res = createResponse(response, null);
        if (res != null) {
            finalCustomCommandPublisher.publish(res);
        } else {
            // Only replies for commands outside the switch reach the superclass handler.
            super.onResponse(response, command);
        }
    }

    @Override
    protected void onError(ErrorPacket error, CommandPacket command) {
         // The V3 error status in the packet is turned into a Reason. For enum-based getters this
         // makes createResponse take the error branch and build a response carrying only that
         // reason.
         FinalCustomCommandSubscriber.Response response = createResponse(error, Reason.valueOf(error.getV3ErrorStatus()));
         if (response != null) {
             finalCustomCommandPublisher.publish(response);
         } else {
             // The error is for a command this class does not map, so default error handling
             // applies.
             super.onError(error, command);
         }
    }

    /**
     * Builds the typed response for one command id from a reply, error or failed command packet.
     * Each case chooses between a success constructor fed from the reply data and a failure
     * constructor fed only the reason. It returns null for ids outside the switch, and callers use
     * that null to fall back to the superclass. Exceptions thrown here propagate to the calling
     * handler.
     */
    private static FinalCustomCommandSubscriber.Response createResponse(V3Packet packet, Reason reason) {
        // The id is read from the packet itself. A reply, error or echoed command therefore all
        // select the same case for one request.
        int command = packet.getCommand();
        switch (command) {
            case COMMANDS.V3_GET_BATTERY_LEVEL:
                // The only case that lets the response type inspect the packet itself, instead of
                // using the two-branch pattern below.
                return FinalCustomCommandSubscriber.GetBatteryLevelResponse.create(packet, reason);
            case COMMANDS.V3_GET_VOICE_PROMPT_LANGUAGE:{
                if (packet instanceof ResponsePacket) {
                    byte[] data = ((ResponsePacket) packet).getData();
                    // Only the first data byte is read. An empty data array throws
                    // ArrayIndexOutOfBoundsException here.
                    FinalCustomCommandPlugin.VoicePromptLanguage language = FinalCustomCommandPlugin.VoicePromptLanguage.findByValue(data[0]);
                    // A byte with no matching language throws, so a reply is published only if it
                    // maps to a known language.
                    if (language == null) {
                        throw new IllegalStateException("unknown language: " + data[0]);
                    }
                    return new FinalCustomCommandSubscriber.GetVoicePromptLanguageResponse(language, reason);
                }

                // The error and failed-command branch. Here the reason is the only information the
                // response carries.
                if (packet instanceof ErrorPacket || packet instanceof  CommandPacket) {
                    if (reason == null) {
                        throw new  IllegalArgumentException("reason is a must for error/failure packet.");
                    }
                    return new FinalCustomCommandSubscriber.GetVoicePromptLanguageResponse(reason);
                }
                // Any V3Packet that is neither a response, an error nor a command ends up here.
                throw new IllegalArgumentException("not supported packet type: " + packet);
            }
            case COMMANDS.V3_SET_VOICE_PROMPT_LANGUAGE:{
                if (packet instanceof ResponsePacket) {
                    byte[] data = ((ResponsePacket) packet).getData();
                    // The set reply's first data byte is passed on as is, with no enum lookup.
                    return new FinalCustomCommandSubscriber.SetVoicePromptLanguageResponse(data[0], reason);
                }

                if (packet instanceof ErrorPacket || packet instanceof CommandPacket) {
                    if (reason == null) {
                        throw new IllegalArgumentException("reason is a must for error/failure packet.");
                    }
                    return new FinalCustomCommandSubscriber.SetVoicePromptLanguageResponse(reason);
                }
                throw new IllegalArgumentException("not supported packet type: " + packet);
            }
            case COMMANDS.V3_FACTORY_RESET:{
                // There is no packet-type check in this case. A successful reply gives a response
                // with a null reason, and an error or failure gives one with that reason.
                return new FinalCustomCommandSubscriber.FactoryResetResponse(reason);
            }
            case COMMANDS.V3_GET_VOLUME_CURVE_PATTERN: {
                // The rest of the cases share this pattern through the generic helper below: a
                // success lambda reading the reply data and a failure lambda receiving only the
                // reason.
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The first data byte is the pattern value.
                            return new FinalCustomCommandSubscriber.GetVolumeCurvePatternResponse(data[0], reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetVolumeCurvePatternResponse(-1, failureReason));
            }
            case COMMANDS.V3_SET_VOLUME_CURVE_PATTERN:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetVolumeCurvePatternResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetVolumeCurvePatternResponse::new);
            }
            case COMMANDS.V3_GET_VOLUME_STEP_MODE: {
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // Unlike the language and hear-through cases, the lookup result is
                            // passed on without a null check.
                            FinalCustomCommandPlugin.VolumeStepMode volumeStepMode = FinalCustomCommandPlugin.VolumeStepMode.findByValue(data[0]);
                            return new FinalCustomCommandSubscriber.GetVolumeStepModeResponse(volumeStepMode, reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetVolumeStepModeResponse(null, failureReason));
            }
            case COMMANDS.V3_SET_VOLUME_STEP_MODE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetVolumeStepModeResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetVolumeStepModeResponse::new);
            }
            case COMMANDS.V3_GET_HEAR_THROUGH_MODE:{
                if (packet instanceof ResponsePacket) {
                    byte[] data = ((ResponsePacket) packet).getData();
                    // As with the language getter, an unrecognised first byte throws
                    // IllegalStateException instead of publishing a response.
                    FinalCustomCommandPlugin.HearThroughMode mode = FinalCustomCommandPlugin.HearThroughMode.findByValue(data[0]);
                    if (mode == null) {
                        throw new IllegalStateException("unknown hear through mode: " + data[0]);
                    }
                    return new FinalCustomCommandSubscriber.GetHearThroughModeResponse(mode, reason);
                }

                if (packet instanceof ErrorPacket || packet instanceof CommandPacket) {
                    if (reason == null) {
                        throw new IllegalArgumentException("reason is a must for error/failure packet.");
                    }
                    return new FinalCustomCommandSubscriber.GetHearThroughModeResponse(reason);
                }
                throw new IllegalArgumentException("not supported packet type: " + packet);
            }
            case COMMANDS.V3_SET_HEAR_THROUGH_MODE:{
                if (packet instanceof ResponsePacket) {
                    byte[] data = ((ResponsePacket) packet).getData();
                    // The first data byte is published unchanged as the set result.
                    return new FinalCustomCommandSubscriber.SetHearThroughModeResponse(data[0], reason);
                }

                if (packet instanceof ErrorPacket || packet instanceof CommandPacket) {
                    if (reason == null) {
                        throw new IllegalArgumentException("reason is a must for error/failure packet.");
                    }
                    return new FinalCustomCommandSubscriber.SetHearThroughModeResponse(reason);
                }
                throw new IllegalArgumentException("not supported packet type: " + packet);
            }
            case COMMANDS.V3_GET_VOLUME_STEP_USER_MODE: {
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The lookup result goes into the response as is. The failure branch
                            // uses null for the mode.
                            return new FinalCustomCommandSubscriber.GetVolumeStepUserModeResponse(FinalCustomCommandPlugin.VolumeStepUserMode.findByValue(data[0]), reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetVolumeStepUserModeResponse(null, failureReason ));
            }
            case COMMANDS.V3_SET_VOLUME_STEP_USER_MODE: {
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetVolumeStepUserModeResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetVolumeStepUserModeResponse::new);
            }
            case COMMANDS.V3_GET_HIGH_DEFINITION_MODE: {
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The high-definition mode is decoded from the first data byte. The
                            // failure branch uses null for the mode.
                            return new FinalCustomCommandSubscriber.GetHighDefinitionModeResponse(FinalCustomCommandPlugin.HighDefinitionMode.findByValue(data[0]), reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetHighDefinitionModeResponse(null, failureReason));
            }
            case COMMANDS.V3_SET_HIGH_DEFINITION_MODE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetHighDefinitionModeResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetHighDefinitionModeResponse::new);
            }
            case COMMANDS.V3_START_PAIRING_MODE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The start-pairing reply's first data byte is passed through
                            // unchanged.
                            return new FinalCustomCommandSubscriber.StartPairingResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.StartPairingResponse::new);
            }
            case COMMANDS.V3_GET_SOUND_OPTIMIZE_MODE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The sound optimizer mode is decoded from the first data byte, with
                            // null on failure.
                            return new FinalCustomCommandSubscriber.GetSoundOptimizerModeResponse(FinalCustomCommandPlugin.SoundOptimizeMode.findByValue(data[0]), reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetSoundOptimizerModeResponse(null, failureReason));
            }
            case COMMANDS.V3_SET_SOUND_OPTIMIZE_MODE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetSoundOptimizerModeResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetSoundOptimizerModeResponse::new);
            }
            case COMMANDS.V3_GET_TOUCH_OPERATION_MODE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The touch operation mode is decoded from the first data byte, with
                            // null on failure.
                            return new FinalCustomCommandSubscriber.GetTouchOperationResponse(FinalCustomCommandPlugin.TouchOperationMode.findByValue(data[0]), reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetTouchOperationResponse(null, failureReason ));
            }
            case COMMANDS.V3_SET_TOUCH_OPERATION_MODE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetTouchOperationResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetTouchOperationResponse::new);
            }
            case COMMANDS.V3_GET_LED_SETTING:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The LED setting is decoded from the first data byte, with null on
                            // failure.
                            return new FinalCustomCommandSubscriber.GetLEDSettingResponse(FinalCustomCommandPlugin.LEDSetting.findByValue(data[0]), reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetLEDSettingResponse(null, failureReason ));
            }
            case COMMANDS.V3_SET_LED_SETTING:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetLEDSettingResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetLEDSettingResponse::new);
            }
            case COMMANDS.V3_GET_AUTO_POWER_OFF:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The auto power off mode is decoded from the first data byte, with
                            // null on failure.
                            return new FinalCustomCommandSubscriber.GetAutoPowerOffResponse(FinalCustomCommandPlugin.AutoPowerOffMode.findByValue(data[0]), reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetAutoPowerOffResponse(null, failureReason));
            }
            case COMMANDS.V3_SET_AUTO_POWER_OFF:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetAutoPowerOffResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetAutoPowerOffResponse::new);
            }
            case COMMANDS.V3_GET_GUIDANCE_VOLUME:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The guidance volume is decoded from the first data byte, with null
                            // on failure.
                            return new FinalCustomCommandSubscriber.GetGuidanceVolumeResponse(FinalCustomCommandPlugin.VoiceGuidanceVolume.findByValue(data[0]), reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetGuidanceVolumeResponse(null, failureReason));
            }
            case COMMANDS.V3_SET_GUIDANCE_VOLUME:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetGuidanceVolumeResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetGuidanceVolumeResponse::new);
            }
            case COMMANDS.V3_GET_TONE_SOUND_VOLUME:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The tone sound volume is decoded from the first data byte, with null
                            // on failure.
                            return new FinalCustomCommandSubscriber.GetToneSoundVolumeResponse(FinalCustomCommandPlugin.ToneSoundVolume.findByValue(data[0]), reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetToneSoundVolumeResponse(null, failureReason));
            }
            case COMMANDS.V3_SET_TONE_SOUND_VOLUME:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetToneSoundVolumeResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetToneSoundVolumeResponse::new);
            }
            case COMMANDS.V3_GET_SOUND_OPTIMIZE_ENABLE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The enable state is kept as the raw first byte, with no enum lookup.
                            return new FinalCustomCommandSubscriber.GetSoundOptimizerEnableResponse(data[0], reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetSoundOptimizerEnableResponse(0x00, failureReason));
            }
            case COMMANDS.V3_SET_SOUND_OPTIMIZE_ENABLE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetSoundOptimizerEnableResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetSoundOptimizerEnableResponse::new);
            }
            case COMMANDS.V3_GET_NOISE_CONTROL:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The noise control setting is decoded from the first data byte, with
                            // null on failure.
                            return new FinalCustomCommandSubscriber.GetNoiseControlResponse(FinalCustomCommandPlugin.NoiseControl.findByValue(data[0]), reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetNoiseControlResponse(null, failureReason));
            }
            case COMMANDS.V3_SET_NOISE_CONTROL:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            return new FinalCustomCommandSubscriber.SetNoiseControlResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.SetNoiseControlResponse::new);
            }
            case COMMANDS.V3_GET_NUM_DEVICE_INFO:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The first data byte is the device-info count.
                            return new FinalCustomCommandSubscriber.GetNumberOfDeviceInfoResponse(data[0], reason);
                        },
                        failureReason -> new FinalCustomCommandSubscriber.GetNumberOfDeviceInfoResponse(0, failureReason));
            }
            case COMMANDS.V3_GET_DEVICE_INFO:{
                return createResponse(packet, reason,
                        response -> new FinalCustomCommandSubscriber.GetDeviceInfoResponse(response.getData(), reason),
                        failureReason -> new FinalCustomCommandSubscriber.GetDeviceInfoResponse(null, failureReason));
            }
            case COMMANDS.V3_REMOVE_DEVICE_INFO:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The remove reply's first data byte is published unchanged.
                            return new FinalCustomCommandSubscriber.RemoveDeviceInfoResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.RemoveDeviceInfoResponse::new);
            }
            case COMMANDS.V3_CONNECT_2ND_DEVICE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The connect reply's first data byte is published unchanged.
                            return new FinalCustomCommandSubscriber.Connect2ndDeviceResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.Connect2ndDeviceResponse::new);
            }
            case COMMANDS.V3_DISCONNECT_2ND_DEVICE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The disconnect reply's first data byte is published unchanged.
                            return new FinalCustomCommandSubscriber.Disconnect2ndDeviceResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.Disconnect2ndDeviceResponse::new);
            }
            case COMMANDS.V3_STOP_PAIRING_MODE:{
                return createResponse(packet, reason,
                        response -> {
                            byte[] data = response.getData();
                            // The stop-pairing reply's first data byte is published unchanged.
                            return new FinalCustomCommandSubscriber.StopPairingResponse(data[0], reason);
                        },
                        FinalCustomCommandSubscriber.StopPairingResponse::new);
            }
        }
        // Reached only when no case matched. Every matching case returns or throws.
        Log.d(TAG, "ignored command: " + command);
        // Null tells onResponse, onError and onFailed to pass the packet to the superclass.
        return null;
    }

    /**
     * A generic two-way factory: a reply goes to newResponse, and an error or failed command goes
     * to newErrorResponse with the reason. T is the concrete response type, so each call returns
     * exactly the type its lambdas build.
     */
    private static <T extends FinalCustomCommandSubscriber.Response> T createResponse(V3Packet packet,
                                                                                     Reason reason,
                                                                                     Function<ResponsePacket, T> newResponse,
                                                                                     Function<Reason, T> newErrorResponse) {
        // The ResponsePacket check comes first, so a successful reply never needs a reason.
        if (packet instanceof ResponsePacket) {
            return newResponse.apply((ResponsePacket) packet);
        }

        // Both an error packet and a failed command need a reason, because the failure
        // constructors carry no other data.
        if (packet instanceof ErrorPacket || packet instanceof CommandPacket) {
            if (reason == null) {
                // This is thrown instead of building a response with a null reason, so a failed
                // request is never published as a response with no reason.
                throw new IllegalArgumentException("reason is a must for error/failure packet.");
            }
            return newErrorResponse.apply(reason);
        }

        // Rejects any other V3Packet subtype. The exception propagates to whichever handler called
        // createResponse.
        throw new IllegalArgumentException("not supported packet type: " + packet);
    }
}
