/*
 * Declares the callback contract for custom-command results: onResponse receives a Response value
 * and onDeviceInfo receives raw bytes. The nested classes are those result values, and each holds
 * a nullable Reason. Setter results all extend SetterResponseImpl, which keeps the device's raw
 * status code and turns it into isOk. Getter results hold one decoded value, such as an enum from
 * FinalCustomCommandPlugin, an int, or a byte array. Only GetBatteryLevelResponse builds itself
 * from a packet, through its create factory. Every field is final and set once in a constructor,
 * and the default getSubscription ties every implementer to one shared enum constant.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;

/**
 * This class represents subscriber for notification
 * from Final custom command.
 */
public interface FinalCustomCommandSubscriber extends Subscriber {

    /**
     * Callback for each response to a written requests.
     * Note that Response is an interface. This callback will be called with a Response object
     * with the class depending on written data.
     *
     * @param response The received Response
     * @see Response
     */
    void onResponse(@Nullable Response response);

    /**
     * Callback for each response to sync device information.
     *
     * @param response response of device information.
     */
    void onDeviceInfo(@NonNull byte[] response);

    /**
     * This class represents setter via intf.
     */
    interface SetterResponse extends Response {
        /**
         * Status code for an accepted write. SetterResponseImpl.isOk compares the stored code
         * against this value and nothing else.
         */
        int RESPONSE_OK = 0;
        /**
         * Failure code that the reason-only SetterResponseImpl constructor stores, so such
         * responses report isOk false. Other codes such as 1 or 7 fail the isOk check too, because
         * only 0 passes.
         */
        int RESPONSE_NG = 255;

        /**
         * Whether the setter request succeeded or not.
         *
         * @return {@code true} if the response is {@link #RESPONSE_OK}.
         */

        boolean isOk();
    }

    /**
     * This class represents basic class for response.
     */
    interface Response {
        /**
         * Returns the Reason supplied at construction, which may be null. None of the classes here
         * derive it or check it, so the creator decides what a null or non-null reason means.
         */
        @Nullable
        Reason getReason();
    }

    /**
     * Definition of the Final custom {@link Subscription}.
     */
    enum FinalCustomCommandSubscription implements Subscription {
        /**
         * The only constant of this enum, used as the subscription key. An enum constant has
         * exactly one instance, so every comparison against it matches by identity.
         */
        INSTANCE
    }

    /**
     * Returns the subscription this subscriber is registered for.
     */
    @Override
    default Subscription getSubscription() {
        // Implementers that do not override this default all report the same constant, so they
        // share one subscription.
        return FinalCustomCommandSubscription.INSTANCE;
    }

    /**
     * This class represents set response for disconnecting the second device.
     */

    final class Disconnect2ndDeviceResponse extends SetterResponseImpl {
        /**
         * Reason-only form. It inherits RESPONSE_NG, so isOk returns false for a request that
         * produced no device status code.
         */
        public Disconnect2ndDeviceResponse(@Nullable Reason reason) {
            super(reason);
        }

        /**
         * Keeps the device's raw status code. For example, 0 makes isOk true, while 1 or 255 make
         * it false.
         */
        public Disconnect2ndDeviceResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents set response for connecting the second device.
     */

    final class Connect2ndDeviceResponse extends SetterResponseImpl {
        /**
         * Same pattern as Disconnect2ndDeviceResponse: passing only a reason stores RESPONSE_NG
         * and gives isOk false.
         */
        public Connect2ndDeviceResponse(@Nullable Reason reason) {
            super(reason);
        }

        /**
         * The status code passes through unchecked, so any int, including negative ones, is
         * accepted, and only 0 counts as success.
         */
        public Connect2ndDeviceResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents set response for removing device information.
     */

    final class RemoveDeviceInfoResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to the failure code.
         */
        public RemoveDeviceInfoResponse(@Nullable Reason reason) {
            super(reason);
        }

        public RemoveDeviceInfoResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get device information response.
     */
    final class GetDeviceInfoResponse implements Response {

        /**
         * Keeps the array reference the caller passed in, with no copy made. Any later change to
         * that array by its owner shows through getDeviceInfo.
         */
        final byte[] response;
        final Reason reason;

        public GetDeviceInfoResponse(byte[] response,
                                     @Nullable Reason reason) {
            this.response = response;
            this.reason = reason;
        }

        /**
         * Returns the stored reference itself, so a caller that edits the returned array changes
         * what every other holder of this response sees.
         */
        public byte[] getDeviceInfo() {
            return response;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            // Concatenating a byte array uses Object.toString, which prints the array's type and
            // identity hash rather than its bytes. Log lines from this method therefore do not
            // show the device info contents.
            return "GetDeviceInfoResponse{" +
                    "response=" + response +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents get number of device information response.
     */
    final class GetNumberOfDeviceInfoResponse implements Response {

        /**
         * The count exactly as given. There is no range check, so zero or negative values pass
         * through unchanged.
         */
        final int response;
        private final Reason reason;

        public GetNumberOfDeviceInfoResponse(int response,
                                             @Nullable Reason reason) {
            this.response = response;
            this.reason = reason;
        }

        /**
         * Returns the stored int as-is; interpreting it is left to the caller.
         */
        public int getNumberOfDeviceInfo() {
            return response;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetNumberOfDeviceInfoResponse{" +
                    "response=" + response +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for setNoiseControl
     */

    final class SetNoiseControlResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetNoiseControlResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetNoiseControlResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetNoiseControlResponse implements Response {

        /**
         * Decoded noise-control enum. It can be null, as getMode's annotation allows, because the
         * constructor does not check it.
         */
        final FinalCustomCommandPlugin.NoiseControl mode;
        private final Reason reason;

        public GetNoiseControlResponse(FinalCustomCommandPlugin.NoiseControl mode,
                                       @Nullable Reason reason) {
            this.mode = mode;
            this.reason = reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.NoiseControl getMode() {
            return mode;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            // Uses the enum's toString for the mode, and string concatenation prints a null mode
            // or reason as "null" instead of throwing.
            return "GetNoiseControlResponse{" +
                    "mode=" + mode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for SoundOptimizerEnable
     */
    final class SetSoundOptimizerEnableResponse extends SetterResponseImpl {
        /**
         * Same two-constructor setter pattern: reason only means failure, while an explicit code
         * is judged by isOk.
         */
        public SetSoundOptimizerEnableResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetSoundOptimizerEnableResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetSoundOptimizerEnableResponse implements Response {

        /**
         * The raw int as supplied. No conversion to a boolean happens here, so the caller
         * interprets the number.
         */
        final int enable;
        private final Reason reason;

        public GetSoundOptimizerEnableResponse(int enable,
                                               @Nullable Reason reason) {
            this.enable = enable;
            this.reason = reason;
        }

        /**
         * Returns the stored integer unchanged.
         */
        public int getEnable() {
            return enable;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetSoundOptimizerEnableResponse{" +
                    "enable=" + enable +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for setToneSoundVolume
     */

    final class SetToneSoundVolumeResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to the failure code.
         */
        public SetToneSoundVolumeResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetToneSoundVolumeResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetToneSoundVolumeResponse implements Response {

        /**
         * Decoded tone volume enum, possibly null, and not validated by the constructor.
         */
        final FinalCustomCommandPlugin.ToneSoundVolume mode;
        private final Reason reason;

        public GetToneSoundVolumeResponse(FinalCustomCommandPlugin.ToneSoundVolume mode,
                                          @Nullable Reason reason) {
            this.mode = mode;
            this.reason = reason;
        }

        /**
         * Returns the enum given at construction, so null is possible whenever the creator passed
         * null.
         */
        @Nullable
        public FinalCustomCommandPlugin.ToneSoundVolume getMode() {
            return mode;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetToneSoundVolumeResponse{" +
                    "mode=" + mode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for setGuidanceVolume
     */

    final class SetGuidanceVolumeResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetGuidanceVolumeResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetGuidanceVolumeResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetGuidanceVolumeResponse implements Response {

        /**
         * Decoded voice-guidance volume enum, possibly null.
         */
        final FinalCustomCommandPlugin.VoiceGuidanceVolume mode;
        private final Reason reason;

        public GetGuidanceVolumeResponse(FinalCustomCommandPlugin.VoiceGuidanceVolume mode,
                                         @Nullable Reason reason) {
            this.mode = mode;
            this.reason = reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.VoiceGuidanceVolume getMode() {
            return mode;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetGuidanceVolumeResponse{" +
                    "mode=" + mode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for setAutoPowerOffResponse
     */

    final class SetAutoPowerOffResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetAutoPowerOffResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetAutoPowerOffResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetAutoPowerOffResponse implements Response {

        /**
         * Decoded auto power-off enum, possibly null.
         */
        final FinalCustomCommandPlugin.AutoPowerOffMode mode;
        private final Reason reason;

        public GetAutoPowerOffResponse(FinalCustomCommandPlugin.AutoPowerOffMode mode,
                                       @Nullable Reason reason) {
            this.mode = mode;
            this.reason = reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.AutoPowerOffMode getMode() {
            return mode;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            // Same layout as the other getters' toString: the class name, then each field, with
            // null printed as "null".
            return "GetAutoPowerOffResponse{" +
                    "mode=" + mode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for setLEDSettingResponse
     */

    final class SetLEDSettingResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetLEDSettingResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetLEDSettingResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetLEDSettingResponse implements Response {

        /**
         * Decoded LED setting enum, possibly null.
         */
        final FinalCustomCommandPlugin.LEDSetting mode;
        private final Reason reason;

        public GetLEDSettingResponse(FinalCustomCommandPlugin.LEDSetting mode,
                                     @Nullable Reason reason) {
            this.mode = mode;
            this.reason = reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.LEDSetting getMode() {
            return mode;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetLEDSettingResponse{" +
                    "mode=" + mode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for setTouchOperationResponse
     */

    final class SetTouchOperationResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetTouchOperationResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetTouchOperationResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetTouchOperationResponse implements Response {

        /**
         * Decoded touch-operation enum, possibly null.
         */
        final FinalCustomCommandPlugin.TouchOperationMode mode;
        private final Reason reason;

        public GetTouchOperationResponse(FinalCustomCommandPlugin.TouchOperationMode mode,
                                         @Nullable Reason reason) {
            this.mode = mode;
            this.reason = reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.TouchOperationMode getMode() {
            return mode;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetTouchOperationResponse{" +
                    "mode=" + mode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for setSoundOptimizerModeResponse
     */

    final class SetSoundOptimizerModeResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetSoundOptimizerModeResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetSoundOptimizerModeResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetSoundOptimizerModeResponse implements Response {

        /**
         * Decoded sound-optimize enum, possibly null.
         */
        final FinalCustomCommandPlugin.SoundOptimizeMode mode;
        private final Reason reason;

        public GetSoundOptimizerModeResponse(FinalCustomCommandPlugin.SoundOptimizeMode mode,
                                             @Nullable Reason reason) {
            this.mode = mode;
            this.reason = reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.SoundOptimizeMode getMode() {
            return mode;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetSoundOptimizerModeResponse{" +
                    "mode=" + mode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for stopPairingResponse
     */

    final class StopPairingResponse extends SetterResponseImpl {
        /**
         * Reason-only form. isOk is false because RESPONSE_NG is stored.
         */
        public StopPairingResponse(@Nullable Reason reason) {
            super(reason);
        }

        /**
         * With an explicit code, for example 0, isOk returns true.
         */
        public StopPairingResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents set mode response for startPairingResponse
     */

    final class StartPairingResponse extends SetterResponseImpl {
        /**
         * Mirrors StopPairingResponse: reason only means failure, and an explicit code is compared
         * to RESPONSE_OK.
         */
        public StartPairingResponse(@Nullable Reason reason) {
            super(reason);
        }

        public StartPairingResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents set mode response for setHighDefinitionModeResponse
     */

    final class SetHighDefinitionModeResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetHighDefinitionModeResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetHighDefinitionModeResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetHighDefinitionModeResponse implements Response {

        /**
         * Decoded high-definition mode enum, possibly null.
         */
        final FinalCustomCommandPlugin.HighDefinitionMode mode;
        private final Reason reason;

        public GetHighDefinitionModeResponse(FinalCustomCommandPlugin.HighDefinitionMode mode,
                                             @Nullable Reason reason) {
            this.mode = mode;
            this.reason = reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.HighDefinitionMode getMode() {
            return mode;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetHighDefinitionModeResponse{" +
                    "mode=" + mode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for setVolumeStepUserModeResponse
     */

    final class SetVolumeStepUserModeResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetVolumeStepUserModeResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetVolumeStepUserModeResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetVolumeStepUserModeResponse implements Response {

        /**
         * Decoded user volume-step enum, possibly null.
         */
        final FinalCustomCommandPlugin.VolumeStepUserMode mode;
        private final Reason reason;

        public GetVolumeStepUserModeResponse(FinalCustomCommandPlugin.VolumeStepUserMode mode,
                                             @Nullable Reason reason) {
            this.mode = mode;
            this.reason = reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.VolumeStepUserMode getMode() {
            return mode;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetVolumeStepUserModeResponse{" +
                    "mode=" + mode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for setVolumeStepModeResponse
     */

    final class SetVolumeStepModeResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetVolumeStepModeResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetVolumeStepModeResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetVolumeStepModeResponse implements Response {

        final FinalCustomCommandPlugin.VolumeStepMode mode;
        /**
         * Unlike most sibling reason fields this one is package-private rather than private, so
         * code in the same package can read it directly. It is still final.
         */
        final Reason reason;

        public GetVolumeStepModeResponse(FinalCustomCommandPlugin.VolumeStepMode mode,
                                         @Nullable Reason reason) {
            this.mode = mode;
            this.reason = reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.VolumeStepMode getMode() {
            return mode;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetVolumeStepModeResponse{" +
                    "mode=" + mode +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents set mode response for setVolumeCurvePatternResponse
     */

    final class SetVolumeCurvePatternResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetVolumeCurvePatternResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetVolumeCurvePatternResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetVolumeCurvePatternResponse implements Response {

        /**
         * The int exactly as passed in, with no range check.
         */
        final int response;
        final Reason reason;

        public GetVolumeCurvePatternResponse(int response, @Nullable Reason reason) {
            this.response = response;
            this.reason = reason;
        }

        /**
         * Returns the stored int unchanged, the same value toString prints as "response".
         */
        public int getVolume() {
            return response;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "GetVolumeCurvePatternResponse{" +
                    "response=" + response +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents get packet response implementation
     */
    final class GetVoicePromptLanguageResponse implements Response {

        /**
         * Both fields are private and final, so they can be read only through the getters.
         */
        private final FinalCustomCommandPlugin.VoicePromptLanguage language;
        private final Reason reason;

        /**
         * Delegates with a null language, so getLanguage returns null for a response built from a
         * reason alone.
         */
        public GetVoicePromptLanguageResponse(@Nullable Reason reason) {
            this(null, reason);
        }

        public GetVoicePromptLanguageResponse(@Nullable FinalCustomCommandPlugin.VoicePromptLanguage language,
                                              @Nullable Reason reason) {
            this.language = language;
            this.reason = reason;
        }

        public Reason getReason() {
            return reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.VoicePromptLanguage getLanguage() {
            return language;
        }

        @Override
        public String toString() {
            return "GetVoicePromptLanguageResponse{" +
                    "reason=" + reason +
                    ", language=" + language +
                    '}';
        }
    }

    /**
     * This class represents set mode response.
     */
    final class SetVoicePromptLanguageResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetVoicePromptLanguageResponse(@Nullable Reason reason) {
            super(reason);
        }

        public SetVoicePromptLanguageResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents set mode response.
     */
    final class SetHearThroughModeResponse extends SetterResponseImpl {
        /**
         * Reason-only form, defaulting to RESPONSE_NG.
         */
        public SetHearThroughModeResponse(@Nullable Reason reason) {
            super(reason);
        }

        /**
         * The explicit code decides isOk; only 0 succeeds.
         */
        public SetHearThroughModeResponse(int response, @Nullable Reason reason) {
            super(response, reason);
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetHearThroughModeResponse implements Response {

        private final Reason reason;
        private final FinalCustomCommandPlugin.HearThroughMode mode;

        /**
         * Delegates with a null mode, so getMode returns null when only a reason is known.
         */
        public GetHearThroughModeResponse(Reason reason) {
            this(null, reason);
        }

        public GetHearThroughModeResponse(@Nullable FinalCustomCommandPlugin.HearThroughMode mode,
                                          @Nullable Reason reason) {
            this.reason = reason;
            this.mode = mode;
        }

        @Nullable
        @Override
        public Reason getReason() {
            return reason;
        }

        @Nullable
        public FinalCustomCommandPlugin.HearThroughMode getMode() {
            return mode;
        }

        @Override
        public String toString() {
            return "GetHearThroughModeResponse{" +
                    "reason=" + reason +
                    ", mode=" + mode +
                    '}';
        }
    }

    /**
     * This class represents get mode response.
     */
    final class GetBatteryLevelResponse implements Response {

        /**
         * Per-side levels. The reason-only constructor sets both to -1.
         */
        private final int leftLevel;
        private final int rightLevel;
        private final Reason reason;

        /**
         * Puts -1 in both sides for responses that carry no reading.
         */
        public GetBatteryLevelResponse(Reason reason) {
            this(-1, -1, reason);
        }

        public GetBatteryLevelResponse(int leftLevel, int rightLevel, Reason reason) {
            this.reason = reason;
            this.leftLevel = leftLevel;
            this.rightLevel = rightLevel;
        }

        /**
         * Chooses the result by the packet's runtime type. A ResponsePacket yields levels read
         * from its payload. An ErrorPacket or a CommandPacket yields the -1 placeholders and
         * requires a reason. Any other type throws IllegalArgumentException.
         */
        public static Response create(V3Packet packet, Reason reason) {
            if (packet instanceof ResponsePacket) {
                // The payload must hold at least two bytes, with index 0 as the left level and
                // index 1 as the right. A shorter array throws ArrayIndexOutOfBoundsException on
                // the next line.
                byte[] data = ((ResponsePacket) packet).getData();
                // Each byte widens to int with sign extension. For example, 0x5A gives 90, while
                // bytes from 0x80 upward turn negative, so 0xC8 gives -56. The reason is passed
                // through even here and may be null.
                return new GetBatteryLevelResponse(data[0], data[1], reason);
            } else if (packet instanceof ErrorPacket || packet instanceof CommandPacket) {
                // Error and command packets carry no levels, so the reason is the only information
                // left, and null is refused instead of building an empty result.
                if (reason == null) {
                    throw new IllegalArgumentException("reason is a must for error/failure packet.");
                }

                return new GetBatteryLevelResponse(reason);
            } else {
                // A null packet also reaches this branch, because instanceof is false for null,
                // and the message then ends in "null".
                throw new IllegalArgumentException("not supported packet type: " + packet);
            }
        }

        @Nullable
        public Reason getReason() {
            return reason;
        }

        /**
         * Returns the value read from payload index 1, or -1 for a response built from a reason
         * only.
         */
        public int getRightLevel() {
            return rightLevel;
        }

        /**
         * Returns the value read from payload index 0, or -1 for a response built from a reason
         * only.
         */
        public int getLeftLevel() {
            return leftLevel;
        }

        @Override
        public String toString() {
            return "GetBatteryLevelResponse{" +
                    "leftLevel=" + leftLevel +
                    ", rightLevel=" + rightLevel +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * This class represents answer for factory reset.
     */
    final class FactoryResetResponse implements Response {

        /**
         * Holds only the reason. A factory reset response carries no payload and no status code.
         */
        private final Reason reason;

        public FactoryResetResponse(Reason reason) {
            this.reason = reason;
        }

        public Reason getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "FactoryResetResponse{" +
                    "reason=" + reason +
                    '}';
        }
    }

    /**
     * This abstract class represents base interface for setter response.
     */
    abstract class SetterResponseImpl implements SetterResponse {
        /**
         * The raw status code. Its only use is the equality test against RESPONSE_OK in isOk.
         */
        private final int response;
        private final Reason reason;

        public SetterResponseImpl(@Nullable Reason reason) {
            // Delegates with RESPONSE_NG, so every subclass built from a reason alone reports
            // failure.
            this(RESPONSE_NG, reason);
        }

        /**
         * Stores the code and the reason without checking either; a null reason is allowed.
         */
        public SetterResponseImpl(int response, @Nullable Reason reason) {
            this.response = response;
            this.reason = reason;
        }

        @Override
        @Nullable
        public Reason getReason() {
            return reason;
        }

        @Override
        public boolean isOk() {
            // A stored 0 returns true. A stored 255, the reason-only default, or any other value
            // such as 3 returns false.
            return response == RESPONSE_OK;
        }

        @Override
        public String toString() {
            // Uses the runtime class's simple name, so each subclass, for example
            // StartPairingResponse, prints its own name with the shared fields without overriding
            // this method.
            return getClass().getSimpleName() + "{" +
                    "response=" + response +
                    ", reason=" + reason +
                    '}';
        }
    }
}
