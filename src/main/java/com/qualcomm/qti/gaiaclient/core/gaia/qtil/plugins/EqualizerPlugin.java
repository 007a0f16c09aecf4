package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import android.util.Pair;

import java.util.List;

/**
 * Interface defining the Equalizer plugin.
 */
public interface EqualizerPlugin {

    enum ParameterID {
        NUM_OF_ACTIVE_BANKS, NUM_OF_BANDS, MASTER_GAIN, FILTER_TYPE, FREQUENCY, GAIN, Q, UNDEFINED;

        /**
         * The order of these checks matters: bank 0, band 0 and param 0 must be tested before the
         * wider band 0 and param 0 case, and band 0 cases before the param-only cases, or a
         * general match would hide a more specific one.
         */
        public static ParameterID from(EQParamSet paramSet) {
            if (paramSet.bank == 0x00 && paramSet.band == 0x00 && paramSet.param == 0x00) {
                return NUM_OF_ACTIVE_BANKS;
            } else if (paramSet.band == 0x00 && paramSet.param == 0x00) {
                // Band 0 with param 0 on any bank other than 0 means the number of bands of that
                // bank.
                return NUM_OF_BANDS;
            } else if (paramSet.band == 0x00 && paramSet.param == 0x01) {
                return MASTER_GAIN;
            } else if (paramSet.param == 0x00) {
                return FILTER_TYPE;
            } else if (paramSet.param == 0x01) {
                return FREQUENCY;
            } else if (paramSet.param == 0x02) {
                return GAIN;
            } else if (paramSet.param == 0x03) {
                return Q;
            }
            return UNDEFINED;
        }
    }

    /**
     * Defines the different enabled filter available.
     */
    enum GaiaFilterType {
        /**
         * The raw values run from 0x00 to 0x0D without gaps, in the order the constants are
         * listed.
         */
        BYPASS(0x00), LPF1(0x01), HPF1(0x02), APF1(0x03), LS1(0x04), HS1(0x05), TILT1(0x06),
        LPF2(0x07), HPF2(0x08), APF2(0x09), LS2(0x0A), HS2(0x0B), TILT2(0x0C), PEQ(0x0D);

        private final int rawValue;

        GaiaFilterType(int rawValue) {
            this.rawValue = rawValue;
        }

        int getRawValue() {
            return rawValue;
        }
    }

    /**
     * Bank, band and param are each packed into one hexadecimal digit of a 12-bit identifier, so
     * only the low four bits of each are kept when it is encoded.
     */
    class EQParamSet {
        public final byte band;
        public final byte bank;
        public final byte param;

        public EQParamSet(final int bank, final int band, final int param) {
            // The narrowing casts keep only the low eight bits, and getParamIDValue then keeps
            // only four of them.
            this.band = (byte) band;
            this.bank = (byte) bank;
            this.param = (byte) param;
        }

        public final short getParamIDValue() {
            final short nBand = (short) band;
            final short nBank = (short) bank;
            final short nParam = (short) param;
            // Bank goes in bits 8 to 11, band in bits 4 to 7 and param in bits 0 to 3: bank 1,
            // band 2, param 3 gives 0x123.
            final short nBankBand = (short) (((nBank & 0xF) << 8) | ((nBand & 0xF) << 4) | (nParam & 0xF));
            return nBankBand;
        }

        public static EQParamSet from(int rawParamSet) {
            // This is the reverse of getParamIDValue: 0x123 gives bank 1, band 2 and param 3, and
            // bits above 0xFFF are dropped.
            return new EQParamSet((rawParamSet & 0xf00) >> 8, (rawParamSet & 0x0f0) >> 4, rawParamSet & 0x00f);
        }

        public static EQParamSet getMasterGainParam(final int bank) {
            // Band 0 with param 1 is the value from() reads as MASTER_GAIN.
            return new EQParamSet(bank, 0x00, 0x01);
        }

        public static EQParamSet getFilterTypeParam(final int bank, final int band) {
            return new EQParamSet(bank, band, 0x00);
        }

        public static EQParamSet getFrequencyParam(final int bank, final int band) {
            return new EQParamSet(bank, band, 0x01);
        }

        public static EQParamSet getGainParam(final int bank, final int band) {
            return new EQParamSet(bank, band, 0x02);
        }

        public static EQParamSet getQParam(final int bank, final int band) {
            return new EQParamSet(bank, band, 0x03);
        }

        @Override
        public String toString() {
            return "(bank:" + bank + ",band:" + band + ",param:" + param + ")";
        }
    }

    /**
     * Gets the EQ control status.
     */
    void getEQControl();

    /**
     * Enables the EQ control.
     *
     * @param eqControl The control to enable.
     */
    void setEQControl(int eqControl);

    /**
     * Gets the EQ parameters for a specific param set.
     *
     * @param paramSet The param set for the EQ parameters required.
     */
    void getEQParam(EQParamSet paramSet);

    /**
     * Sets the EQ parameters for a specific param set.
     *
     * @param paramSet The param set for the EQ parameters required.
     * @param gain     the gain to sets to the parameters.
     */
    void setEQParam(EQParamSet paramSet, Double gain);

    /**
     * Gets the EQ parameters for a list of specific param set.
     *
     * @param paramSets The list of param sets for the EQ parameters required.
     */
    void getEQGroupParam(List<EQParamSet> paramSets);

    /**
     * Sets the EQ parameters for a list of specific param set.
     *
     * @param paramSets The list of param set for the EQ parameters required.
     */
    void setEQGroupParam(List<Pair<EQParamSet, Double>> paramSets);

    /**
     * Gets the bass boost status.
     */
    void getBassBoost();

    /**
     * Enables the bass boost.
     *
     * @param bassBoostEnabled True to enable the bass boost. False otherwise.
     */
    void setBassBoost(boolean bassBoostEnabled);

    /**
     * Gets the user EQ status.
     */
    void getUserEQ();

    /**
     * Enables the user EQ.
     *
     * @param userEQenabled True to enable the user EQ. False otherwise.
     */
    void setUserEQ(boolean userEQenabled);
}
