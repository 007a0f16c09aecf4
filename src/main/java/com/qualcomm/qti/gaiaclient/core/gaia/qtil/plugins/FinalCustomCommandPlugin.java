package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

/**
 * <p>Interface for proposing custom command features like a custom plugin.</p>
 */
public interface FinalCustomCommandPlugin {

    /**
     * Defines the different noise control modes that can be used.
     */
    enum NoiseControl {
        OFF(0x00), ON(0x01);

        /**
         * Returns null, not an exception, when no constant has the given value, so callers must
         * check for null before using the result.
         */
        public static NoiseControl findByValue(final int value) {
            NoiseControl result = null;
            // The first constant with a matching value wins; every value in this enum is unique,
            // so the order of the search has no effect on the result.
            for (NoiseControl mode : NoiseControl.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        NoiseControl(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the different sound levels to be applied to the tone sounds.
     */
    enum ToneSoundVolume {
        OFF(0x00), SMALL(0x01), MEDIUM(0x02), LARGE(0x03);

        /**
         * Returns null for any value outside 0x00 to 0x03, so values received from the device need
         * a null check.
         */
        public static ToneSoundVolume findByValue(final int value) {
            ToneSoundVolume result = null;
            for (ToneSoundVolume mode : ToneSoundVolume.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        ToneSoundVolume(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the different sound levels to be applied to the voice guidance.
     */
    enum VoiceGuidanceVolume {
        OFF(0x00), SMALL(0x01), MEDIUM(0x02), LARGE(0x03);

        /**
         * Returns null for any value outside 0x00 to 0x03, so values received from the device need
         * a null check.
         */
        public static VoiceGuidanceVolume findByValue(final int value) {
            VoiceGuidanceVolume result = null;
            for (VoiceGuidanceVolume mode : VoiceGuidanceVolume.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        VoiceGuidanceVolume(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the different auto power off time.
     */
    enum AutoPowerOffMode {
        /**
         * The constant names give the delay, while the wire value is only an index from 0x00 to
         * 0x03.
         */
        OFF(0x00), FIFTEEN(0x01), THIRTY(0x02), SIXTY(0x03);

        /**
         * Returns null for any value outside 0x00 to 0x03.
         */
        public static AutoPowerOffMode findByValue(final int value) {
            AutoPowerOffMode result = null;
            for (AutoPowerOffMode mode : AutoPowerOffMode.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        AutoPowerOffMode(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the LED status.
     */
    enum LEDSetting {
        OFF(0x00), ON(0x01);

        /**
         * Returns null for any value other than 0x00 or 0x01.
         */
        public static LEDSetting findByValue(final int value) {
            LEDSetting result = null;
            for (LEDSetting mode : LEDSetting.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        LEDSetting(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the different touch modes.
     */
    enum TouchOperationMode {
        OFF(0x00), ON(0x01);

        /**
         * Returns null for any value other than 0x00 or 0x01.
         */
        public static TouchOperationMode findByValue(final int value) {
            TouchOperationMode result = null;
            for (TouchOperationMode mode : TouchOperationMode.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        TouchOperationMode(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the different sound optimize modes.
     */
    enum SoundOptimizeMode {
        OFF(0x00), CUSTOM1(0x01), CUSTOM2(0x02), CUSTOM3(0x03);

        /**
         * Returns null for any value outside 0x00 to 0x03.
         */
        public static SoundOptimizeMode findByValue(final int value) {
            SoundOptimizeMode result = null;
            for (SoundOptimizeMode mode : SoundOptimizeMode.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        SoundOptimizeMode(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the different high definition modes.
     */
    enum HighDefinitionMode {
        OFF(0x00), ON(0x01);

        /**
         * Returns null for any value other than 0x00 or 0x01.
         */
        public static HighDefinitionMode findByValue(final int value) {
            HighDefinitionMode result = null;
            for (HighDefinitionMode mode : HighDefinitionMode.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        HighDefinitionMode(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the different volume step user modes.
     */
    enum VolumeStepUserMode {
        OFF(0x00), CUSTOM(0x01);

        /**
         * Returns null for any value other than 0x00 or 0x01.
         */
        public static VolumeStepUserMode findByValue(final int value) {
            VolumeStepUserMode result = null;
            for (VolumeStepUserMode mode : VolumeStepUserMode.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        VolumeStepUserMode(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the different volume step modes.
     */
    enum VolumeStepMode {
        NORMAL(0x00), OPTIMIZED(0x01);

        /**
         * Returns null for any value other than 0x00 or 0x01.
         */
        public static VolumeStepMode findByValue(final int value) {
            VolumeStepMode result = null;
            for (VolumeStepMode mode : VolumeStepMode.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        VolumeStepMode(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the different supported languages for the voice prompts.
     */
    enum VoicePromptLanguage {
        ENGLISH(0x00), JAPANESE(0x01);

        /**
         * Returns null for any value other than 0x00 or 0x01, so a language code not listed here
         * reads as null.
         */
        public static VoicePromptLanguage findByValue(final int value) {
            VoicePromptLanguage result = null;
            for (VoicePromptLanguage mode : VoicePromptLanguage.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        VoicePromptLanguage(int value) {
            this.value = value;
        }
    }

    /**
     * Defines the different hear through modes.
     */
    enum HearThroughMode {
        /**
         * The constants are not declared in value order: BGM is 0x01 and VOICE_THROUGH is 0x00, so
         * ordinal() does not equal the wire value and only value should be sent.
         */
        BGM(0x01), VOICE_THROUGH(0x00);

        /**
         * The lookup matches on value, not on ordinal, so it stays correct even though the
         * declaration order differs from the value order. It returns null for any other value.
         */
        public static HearThroughMode findByValue(final int value) {
            HearThroughMode result = null;
            for (HearThroughMode mode : HearThroughMode.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public final int value;

        HearThroughMode(int value) {
            this.value = value;
        }
    }

    /**
     * Get the touch operation setting
     */
    void getTouchOperation();

    /**
     * Set the touch operation setting
     *
     * @param touchOperationMode The mode to set
     */
    void setTouchOperation(final TouchOperationMode touchOperationMode);

    /**
     * Ask for the current device's battery level.
     */
    void getBatteryLevel();

    /**
     * Ask for the current device's available information.
     */
    void getDeviceInfo();

    /**
     * Ask for the operator number of device information.
     */
    void getNumberOfDeviceInfo();

    /**
     * Ask for the operator to start pairing mode.
     */
    void startPairingMode();

    /**
     * Ask for the operator to stop pairing mode.
     */
    void stopPairingMode();

    /**
     * Connect to half pair device.
     *
     * @param index Device information index.
     */
    void connect2ndDevice(final int index);

    /**
     * Disconnect a certain half pair device.
     *
     * @param index Device information index.
     */
    void disconnect2ndDevice(final int index);

    /**
     * Remove device information.
     *
     * @param index Device information index.
     */
    void removeDeviceInfo(final int index);

    /**
     * Ask the state of the high definition mode.
     */
    void getHighDefinitionMode();

    /**
     * Set the state of the high definition mode.
     *
     * @param mode The state of the mode to set.
     */
    void setHighDefinitionMode(final HighDefinitionMode mode);

    /**
     * Ask for the state of the auto power off setting.
     */
    void getAutoPowerOff();

    /**
     * Set the state of the auto power off setting.
     *
     * @param mode The state of the mode to set.
     */
    void setAutoPowerOff(final AutoPowerOffMode mode);

    /**
     * Ask for the state of the sound optimizer.
     */
    void getSoundOptimizerEnable();

    /**
     * Set the state of the sound optimizer.
     *
     * @param mode The state of the mode to set.
     */
    void setSoundOptimizerEnable(final int mode);

    /**
     * Get the current volume curve pattern.
     */
    void getVolumeCurvePattern();

    /**
     * Set the current volume curve pattern.
     *
     * @param pattern The current volume curve pattern.
     */
    void setVolumeCurvePattern(final int pattern);

    /**
     * Ask for the state of the led indicator.
     */
    void getLEDSetting();

    /**
     * Set the state of the led indicator.
     *
     * @param mode The state to set for the led.
     */
    void setLEDSetting(final LEDSetting mode);

    /**
     * Ask for the current tones sound volume.
     */
    void getToneSoundVolume();

    /**
     * Set the volume for all tones sound.
     *
     * @param vol The volume id.
     */
    void setToneSoundVolume(final ToneSoundVolume vol);

    /**
     * Ask for the current guidance volume.
     */
    void getGuidanceVolume();

    /**
     * Set the volume for the guidance.
     *
     * @param vol The volume id.
     */
    void setGuidanceVolume(final VoiceGuidanceVolume vol);

    /**
     * Ask for the sound optimizer mode.
     */
    void getSoundOptimizerMode();

    /**
     * Set the sound optimizer mode.
     *
     * @param mode The state to set for the sound optimizer mode.
     */
    void setSoundOptimizerMode(final SoundOptimizeMode mode);

    /**
     * Ask for the state of the volume step mode.
     */
    void getVolumeStepMode();

    /**
     * Set the state of the volume step mode.
     *
     * @param mode The state of the volume step mode.
     */
    void setVolumeStepMode(final boolean mode);

    /**
     * Ask for the state of the volume step user mode.
     */
    void getVolumeStepUserMode();

    /**
     * Set the state of the volume step user mode.
     *
     * @param mode The state of the volume step user mode.
     */
    void setVolumeStepUserMode(final VolumeStepUserMode mode);

    /**
     * Ask for the actual noise control state.
     */
    void getNoiseControl();

    /**
     * Set the actual noise control state.
     *
     * @param mode The noise control state to set.
     */
    void setNoiseControl(final NoiseControl mode);

    /**
     * Reset the device to its default factory settings.
     */
    void fetchFactoryReset();

    /**
     * Ask for the hear-through mode.
     */
    void getHearThroughMode();

    /**
     * Set the hear-through mode.
     *
     * @param mode The hear-through mode.
     */
    void setHearThroughMode(final HearThroughMode mode);

    /**
     * Ask for the actual voice prompt language state.
     */
    void getVoicePromptLanguage();

    /**
     * Set the voice prompt language.
     *
     * @param language The voice prompt language to set.
     */
    void setVoicePromptLanguage(final VoicePromptLanguage language);
}
