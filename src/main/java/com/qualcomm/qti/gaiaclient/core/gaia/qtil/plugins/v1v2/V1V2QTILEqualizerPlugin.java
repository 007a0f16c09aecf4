package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1v2;

import android.util.Log;
import android.util.Pair;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.EqualizerInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.V1V2Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.EqualizerPublisher;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *     Class which manages the communication to Equalizer plugin on V1 and V2 devices.
 * </p>
 */
public class V1V2QTILEqualizerPlugin extends V1V2Plugin implements EqualizerPlugin {

    private static final String TAG = "V1V2QTILEqualizerPlugin";
    private static final int VENDOR_ID = 0x000A;

    /**
     * Gains travel on the wire as the value multiplied by 60, so a gain of -3.5 is sent as -210.
     * getRepresentedValue and getActualValue must keep using the same factors, or a value read
     * back will not match the value that was set.
     */
    private static final double PARAMETER_TO_GAIN_DIVISOR = 60D;
    /**
     * Frequencies are multiplied by 3 on the wire, so 1000.0 is sent as 3000, and a received 3000
     * reads back as 1000.0.
     */
    private static final double PARAMETER_TO_FREQUENCY_DIVISOR = 3D;
    /**
     * Q is multiplied by 4096 on the wire, so a Q of 0.7 is sent as (short) 2867.2 = 2867, and
     * reads back as about 0.69995. The cast truncates, so round trips can lose precision.
     */
    private static final double PARAMETER_TO_Q_DIVISOR = 4096D;

    /**
     * Publisher used to publish the equalizer updates and errors.
     */
    private final EqualizerPublisher mEqualizerPublisher;

    /**
     * Constructor.
     * @param gaiaSender Reference on the {@link GaiaSender} class to send packets.
     */
    public V1V2QTILEqualizerPlugin(GaiaSender gaiaSender) {
        super(VENDOR_ID, gaiaSender);
        mEqualizerPublisher = new EqualizerPublisher();
    }

    @Override
    public void onStarted() {
        // The publisher is registered only while the plugin is started and is unregistered in
        // onStopped, so these two calls must stay paired.
        GaiaClientService.getPublicationManager().register(mEqualizerPublisher);
    }

    @Override
    protected void onStopped() {
        GaiaClientService.getPublicationManager().unregister(mEqualizerPublisher);
    }

    @Override
    protected boolean onCommand(V1V2Packet packet) { Log.d(TAG, "onCommand"); return false; }

    @Override
    protected void onResponse(V1V2Packet packet, V1V2Packet sentPacket) {
        // Responses to commands this plugin does not handle are ignored and are not logged.
        if (handleResponse(packet.getCommand(), packet.getResponsePayload())) {
            Log.d(TAG, "[onResponse] " + String.format("commandID: 0x%04X", packet.getCommand()));
        }
    }

    @Override
    protected void onError(V1V2Packet packet, V1V2Packet sentPacket) {
        // The status of the error packet is mapped to a Reason, which is published against the
        // EqualizerInfo that matches the command.
        Reason reason = Reason.valueOf(packet.getStatus());
        if (handleError(packet.getCommand(), reason)) {
            Log.w(TAG, "[onError] " + String.format("commandID: 0x%04X", packet.getCommand()));
        }
    }

    @Override
    protected void onFailed(GaiaPacket sentPacket, Reason reason) {
        // Only V1V2 packets carry a command ID that can be mapped to an EqualizerInfo, so other
        // packets are dropped with only a log.
        if (!(sentPacket instanceof V1V2Packet)) {
            Log.w(TAG, "[onNotAvailable] Packet is not a V1V2Packet.");
            return;
        }

        handleError(((V1V2Packet) sentPacket).getCommand(), reason);
    }

    @Override
    protected boolean onNotification(V1V2Packet packet) { return true; }

    @Override
    public void getBassBoost() {
        Log.d(TAG, "getBassBoost");
        sendPacket(COMMANDS.COMMAND_GET_BASS_BOOST_CONTROL);
    }

    @Override
    public void setBassBoost(boolean active) {
        Log.d(TAG, "setBassBoost " + active);
        int payload = active ? 1 : 0;
        sendPacket(COMMANDS.COMMAND_SET_BASS_BOOST_CONTROL, payload);
    }

    @Override
    public void getEQControl() {
        Log.d(TAG, "getEQControl");
        sendPacket(COMMANDS.COMMAND_GET_EQ_CONTROL);
    }

    @Override
    public void setEQControl(int eqControl) {
        Log.d(TAG, "setEQControl " + eqControl);
        sendPacket(COMMANDS.COMMAND_SET_EQ_CONTROL, eqControl);
    }

    @Override
    public void getEQParam(EQParamSet param) {
        Log.d(TAG, "getEQParam");
        byte[] payload = new byte[2];
        BytesUtils.setUINT16(param.getParamIDValue(), payload, 0);
        sendPacket(COMMANDS.COMMAND_GET_EQ_PARAMETER, payload);
    }

    @Override
    public void setEQParam(EQParamSet param, Double value) {
        Log.d(TAG, "setEQParam " + param + ": " + value);
        // The layout is a 2-byte parameter ID, a 2-byte encoded value, then a 1-byte flag. The
        // value 1 in the flag requests that the setting is applied instantaneously.
        byte[] payload = new byte[5];
        int offset = 0;
        BytesUtils.setUINT16(param.getParamIDValue(), payload, offset);
        offset += 2;
        BytesUtils.setUINT16(getRepresentedValue(param, value), payload, offset);
        offset += 2;
        int instantaneousSetting = 1;
        BytesUtils.setUINT8(instantaneousSetting, payload, offset);
        sendPacket(COMMANDS.COMMAND_SET_EQ_PARAMETER, payload);
    }

    @Override
    public void getEQGroupParam(List<EQParamSet> params) {
        Log.d(TAG, "getEQGroupParam");
        // 2 bytes for the count, then 2 bytes of ID and 2 bytes of value per parameter
        byte[] payload = new byte[2 + (params.size() * (2 + 2))];
        int offset = 0;
        // The count is written as uint16, so lists of more than 65535 parameters would have a
        // wrapped count that no longer matches the number of entries.
        BytesUtils.setUINT16(params.size(), payload, offset);
        offset += 2;

        for (EQParamSet param : params) {
            BytesUtils.setUINT16(param.getParamIDValue(), payload, offset);
            offset += 2;
            // Each entry reserves a zeroed 2-byte value slot, so the request has the same
            // per-entry layout as the set command.
            BytesUtils.setUINT16(0, payload, offset);
            offset += 2;
        }

        sendPacket(COMMANDS.COMMAND_GET_EQ_GROUP_PARAMETER, payload);
    }

    @Override
    public void setEQGroupParam(List<Pair<EQParamSet, Double>> paramsToValue) {
        Log.d(TAG, "setEQGroupParam");
        // 2 bytes for the count, 4 bytes per parameter and a 2 bytes terminator
        byte[] payload = new byte[2 +
                (paramsToValue.size() * (2 + 2)) +
                2];
        int offset = 0;
        BytesUtils.setUINT16(paramsToValue.size(), payload, offset);
        offset += 2;

        for (Pair<EQParamSet, Double> paramToValue : paramsToValue) {
            BytesUtils.setUINT16(paramToValue.first.getParamIDValue(), payload, offset);
            offset += 2;
            BytesUtils.setUINT16(getRepresentedValue(
                    paramToValue.first, paramToValue.second), payload, offset);
            offset += 2;
        }

        // The final 2 bytes are written as zero after the entries. The extra 2 bytes in the
        // payload size are reserved for this terminator.
        BytesUtils.setUINT16(0, payload, offset);
        sendPacket(COMMANDS.COMMAND_SET_EQ_GROUP_PARAMETER, payload);
    }

    @Override
    public void getUserEQ() {
        Log.d(TAG, "getUserEQ");
        sendPacket(COMMANDS.COMMAND_GET_USER_EQ_CONTROL);
    }

    @Override
    public void setUserEQ(boolean enabled) {
        Log.d(TAG, "setUserEQ " + enabled);
        int payload = enabled ? 1 : 0;
        sendPacket(COMMANDS.COMMAND_SET_USER_EQ_CONTROL, payload);
    }

    /**
     * Handles a response for the given command among the received payload.
     *
     * @param commandId The identifier of the command to treat.
     * @param payload The payload received from the device.
     * @return True if the command was linked to this plugin.
     */
    private boolean handleResponse(int commandId, byte[] payload) {
        switch (commandId) {
            // GET responses carry data, which is decoded and published. SET responses carry no
            // data, so only an update for that info is published.
            case COMMANDS.COMMAND_GET_BASS_BOOST_CONTROL:
                handleBassBoostControlResponse(payload);
                break;
            case COMMANDS.COMMAND_SET_BASS_BOOST_CONTROL:
                mEqualizerPublisher.publishUpdate(EqualizerInfo.BASS_BOOST_STATE);
                break;
            case COMMANDS.COMMAND_GET_EQ_CONTROL:
                handleEQControlResponse(payload);
                break;
            case COMMANDS.COMMAND_SET_EQ_CONTROL:
                mEqualizerPublisher.publishUpdate(EqualizerInfo.EQ_CONTROL_STATE);
                break;
            case COMMANDS.COMMAND_GET_EQ_PARAMETER:
                handleEQParameterResponse(payload);
                break;
            case COMMANDS.COMMAND_SET_EQ_PARAMETER:
                mEqualizerPublisher.publishUpdate(EqualizerInfo.EQ_PARAMETER);
                break;
            case COMMANDS.COMMAND_GET_EQ_GROUP_PARAMETER:
                handleEQGroupParameterResponse(payload);
                break;
            case COMMANDS.COMMAND_SET_EQ_GROUP_PARAMETER:
                mEqualizerPublisher.publishUpdate(EqualizerInfo.EQ_GROUP_PARAMETER);
                break;
            case COMMANDS.COMMAND_GET_USER_EQ_CONTROL:
                handleUserEQControlResponse(payload);
                break;
            case COMMANDS.COMMAND_SET_USER_EQ_CONTROL:
                mEqualizerPublisher.publishUpdate(EqualizerInfo.USER_EQ_CONTROL_STATE);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Handles an error for the given command among the received payload.
     *
     * @param commandId The identifier of the command to treat.
     * @param reason Cause of the error.
     * @return True if the command was linked to this plugin.
     */
    private boolean handleError(int commandId, Reason reason) {
        EqualizerInfo info;
        // GET and SET errors for the same feature are reported under the same EqualizerInfo.
        switch (commandId) {
            case COMMANDS.COMMAND_GET_BASS_BOOST_CONTROL:
            case COMMANDS.COMMAND_SET_BASS_BOOST_CONTROL:
                info = EqualizerInfo.BASS_BOOST_STATE;
                break;
            case COMMANDS.COMMAND_GET_EQ_CONTROL:
            case COMMANDS.COMMAND_SET_EQ_CONTROL:
                info = EqualizerInfo.EQ_CONTROL_STATE;
                break;
            case COMMANDS.COMMAND_GET_EQ_PARAMETER:
            case COMMANDS.COMMAND_SET_EQ_PARAMETER:
                info = EqualizerInfo.EQ_PARAMETER;
                break;
            case COMMANDS.COMMAND_GET_EQ_GROUP_PARAMETER:
            case COMMANDS.COMMAND_SET_EQ_GROUP_PARAMETER:
                info = EqualizerInfo.EQ_GROUP_PARAMETER;
                break;
            case COMMANDS.COMMAND_GET_USER_EQ_CONTROL:
            case COMMANDS.COMMAND_SET_USER_EQ_CONTROL:
                info = EqualizerInfo.USER_EQ_CONTROL_STATE;
                break;
            default:
                return false;
        }

        mEqualizerPublisher.publishError(info, reason);
        return true;
    }

    /**
     * Handles a response for Bass Boost control command.
     *
     * @param payload Relevant information in the payload.
     */
    private void handleBassBoostControlResponse(byte[] payload) {
        if (payload.length < 1) {
            Log.w(TAG, "The payload length not enough");
            return;
        }

        // Only a value of exactly 1 counts as enabled. Any other byte, including 2, is treated as
        // disabled.
        boolean enabled = BytesUtils.getUINT8(payload[0]) == 1;
        mEqualizerPublisher.publishBassBoostControlState(enabled);
    }

    /**
     * Handles a response for EQ control command.
     *
     * @param payload Relevant information in the payload.
     */
    private void handleEQControlResponse(byte[] payload) {
        if (payload.length < 1) {
            Log.w(TAG, "The payload length not enough");
            return;
        }

        int eqControl = BytesUtils.getUINT8(payload[0]);
        mEqualizerPublisher.publishEQControl(eqControl);
    }

    /**
     * Handles a response for EQ parameter command.
     *
     * @param payload Relevant information in the payload.
     */
    private void handleEQParameterResponse(byte[] payload) {
        // The payload needs at least a 2-byte ID and a 2-byte value. Any bytes beyond those 4 are
        // ignored.
        if (payload.length < 2 + 2) {
            Log.w(TAG, "The payload length not enough");
            return;
        }

        int index = 0;
        EQParamSet param = EQParamSet.from(BytesUtils.getUINT16(payload, index));
        index += 2;
        // The raw value is read as unsigned, and getActualValue restores the sign of gains, so a
        // negative gain sent as a short (for example, -210 goes out as 0xFF2E) comes back as -3.5.
        double value = getActualValue(param, BytesUtils.getUINT16(payload, index));
        mEqualizerPublisher.publishEQParam(param, value);
    }

    /**
     * Handles a response for EQ group parameter command.
     *
     * @param payload Relevant information in the payload.
     */
    private void handleEQGroupParameterResponse(byte[] payload) {
        if (payload.length < 2) {
            Log.w(TAG, "The payload length not enough");
            return;
        }

        int currentIndex = 2;
        int paramCount = BytesUtils.getUINT16(payload, 0);
        // Expected length counts the 2-byte count field plus 4 bytes (ID then raw value) per
        // parameter. For example, a count of 3 expects 2 + 3 * 4 = 14 bytes. Extra trailing bytes
        // beyond this are ignored, and a count of 0 publishes an empty list.
        int expectedLength = (paramCount * (2 + 2)) + 2;
        if (payload.length < expectedLength) {
            Log.w(TAG, "The payload length not enough");
            return;
        }

        List<Pair<EQParamSet, Double>> paramsToValues = new ArrayList<>();
        // Each step reads one ID and one value and advances 4 bytes, so the loop stops exactly at
        // expectedLength, which the check above has already kept within the payload.
        while (currentIndex < expectedLength) {
            EQParamSet param = EQParamSet.from(BytesUtils.getUINT16(payload, currentIndex));
            currentIndex += 2;
            double value = getActualValue(param, BytesUtils.getUINT16(payload, currentIndex));
            currentIndex += 2;
            paramsToValues.add(Pair.create(param, value));
        }

        mEqualizerPublisher.publishEQGroupParam(paramsToValues);
    }

    /**
     * Handles a response for User EQ control command.
     *
     * @param payload Relevant information in the payload.
     */
    private void handleUserEQControlResponse(byte[] payload) {
        if (payload.length < 1) {
            Log.w(TAG, "The payload length not enough");
            return;
        }

        // As with bass boost, only a byte equal to 1 is read as enabled.
        boolean enabled = BytesUtils.getUINT8(payload[0]) == 1;
        mEqualizerPublisher.publishUserEQControlState(enabled);
    }

    /**
     * Provides the represented value of the given EQ setting.
     *
     * @param param EQ setting to check.
     * @param value Value of the setting.
     * @return The represented value.
     */
    private static short getRepresentedValue(EQParamSet param, Double value) {
        switch (EqualizerPlugin.ParameterID.from(param)) {
            case MASTER_GAIN:
            case GAIN:
                // The cast truncates toward zero and wraps anything outside the short range, so
                // gains above about 546 or below about -546 (32767 / 60) do not survive the
                // conversion.
                return (short) (value * PARAMETER_TO_GAIN_DIVISOR);
            case NUM_OF_ACTIVE_BANKS:
            case NUM_OF_BANDS:
            case FILTER_TYPE:
            case UNDEFINED:
                // Count, type and undefined parameters are sent as-is, with any fractional part
                // dropped by shortValue().
                return value.shortValue();
            case FREQUENCY:
                return (short) (value * PARAMETER_TO_FREQUENCY_DIVISOR);
            case Q:
                return (short) (value * PARAMETER_TO_Q_DIVISOR);
            default:
                // This is reached only if ParameterID gains a constant that is not listed here.
                // Such a constant must also be added to getActualValue so both directions stay
                // symmetric.
                throw new IllegalArgumentException();
        }
    }

    /**
     * Gets the actual value.
     *
     * @param param EQ setting to check.
     * @param value Value of the setting.
     * @return The actual value.
     */
    private static double getActualValue(EQParamSet param, int value) {
        switch (EqualizerPlugin.ParameterID.from(param)) {
            case MASTER_GAIN:
            case GAIN:
                return ((short) value) / PARAMETER_TO_GAIN_DIVISOR;
            case NUM_OF_ACTIVE_BANKS:
            case NUM_OF_BANDS:
            case FILTER_TYPE:
            case UNDEFINED:
                return value;
            case FREQUENCY:
                return value / PARAMETER_TO_FREQUENCY_DIVISOR;
            case Q:
                return value / PARAMETER_TO_Q_DIVISOR;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Class defining constants related to commands available to manage the Equalizer.
     */
    @SuppressWarnings("unused")
    protected static final class COMMANDS {
        /** Command to set bass boost control. */
        public static final int COMMAND_SET_BASS_BOOST_CONTROL = 0x0215;
        /** Command to get bass boost control. */
        public static final int COMMAND_GET_BASS_BOOST_CONTROL = 0x0295;
        /** Command to toggle bass boost control. */
        public static final int COMMAND_TOGGLE_BASS_BOOST_CONTROL = COMMAND_SET_BASS_BOOST_CONTROL + 3;
        /** Command to set 3D enhancement control. */
        public static final int COMMAND_SET_3D_ENHANCEMENT_CONTROL = COMMAND_SET_BASS_BOOST_CONTROL + 1;
        /** Command to get 3D enhancement control. */
        public static final int COMMAND_GET_3D_ENHANCEMENT_CONTROL = 0x0296;
        /** Command to toggle 3D enhancement control. */
        public static final int COMMAND_TOGGLE_3D_ENHANCEMENT_CONTROL = COMMAND_TOGGLE_BASS_BOOST_CONTROL + 1;
        /** Command to switch the EQ control. */
        public static final int COMMAND_SWITCH_EQ_CONTROL = COMMAND_SET_3D_ENHANCEMENT_CONTROL + 1;
        /** Command to set the configuration of the EQ control. */
        public static final int COMMAND_SET_EQ_CONTROL = 0x0214;
        /** Command to get the configuration of the EQ control. */
        public static final int COMMAND_GET_EQ_CONTROL = 0x0294;
        /** Command to set a parameter of the EQ control. */
        public static final int COMMAND_SET_EQ_PARAMETER = COMMAND_SET_EQ_CONTROL + 6;
        /** Command to get a parameter of the EQ control. */
        public static final int COMMAND_GET_EQ_PARAMETER = COMMAND_SET_EQ_PARAMETER + 0x80;
        /** Command to set a group of parameters of the EQ control. */
        public static final int COMMAND_SET_EQ_GROUP_PARAMETER = COMMAND_SET_EQ_PARAMETER + 1;
        /** Command to get a group of parameters of the EQ control. */
        public static final int COMMAND_GET_EQ_GROUP_PARAMETER = COMMAND_SET_EQ_GROUP_PARAMETER + 0x80;
        /** Command to set the User EQ control state. */
        public static final int COMMAND_SET_USER_EQ_CONTROL = COMMAND_SET_EQ_PARAMETER + 0x06;
        /** Command to get the User EQ control state. */
        public static final int COMMAND_GET_USER_EQ_CONTROL = 0x02A0;
    }
}
