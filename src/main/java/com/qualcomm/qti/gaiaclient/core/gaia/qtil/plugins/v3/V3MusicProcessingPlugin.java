/*
 * Drives the equaliser of feature 3. Each public method turns a request into a command number and
 * a payload and sends it. Replies return through onResponse, onNotification, onError and onFailed.
 * Replies are parsed into pre-set lists, band lists or arrays of band indexes and published as
 * onEQInfo events. Failures are mapped back to the info they concern by infoOf and published as
 * onEQError. No state is kept between requests: each reply is parsed alone from its own bytes.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Filter;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CorePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.MusicProcessingSubscriber;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The V3 music processing feature (feature 3).
 * <ul>
 * <li>0 get available pre-sets → [pre-set u8]…</li>
 * <li>1 get selected set → [pre-set u8]; 0x11 set selected set [pre-set u8] → [pre-set u8];
 * notification 1 [pre-set u8] when it changes</li>
 * <li>2 get user set bands [first u8][last u8] → per band [id u8][frequency u16 Hz]
 * [Q u16 thousandths][filter u8][gain s16 tenths of dB]</li>
 * <li>0x12 set gains [first u8][last u8][gain s16 tenths]… and 0x13 set frequencies
 * [first u8][last u8][frequency u16]… → empty response; notification 3 [first u8][last u8] tells
 * which bands changed</li>
 * </ul>
 */
public class V3MusicProcessingPlugin extends V3Plugin implements MusicProcessingPlugin {
    public static final int FEATURE = 3;
    private static final int GET_AVAILABLE_PRE_SETS = 0;
    private static final int GET_SELECTED_SET = 1;
    private static final int GET_USER_SET_CONFIGURATION = 2;
    /**
     * No command sent here uses this number. It is used only as a notification number, and
     * BAND_CHANGE is also what infoOf returns for any unmatched command.
     */
    private static final int BAND_CHANGE = 3;
    private static final int SET_SELECTED_SET = 0x11;
    private static final int SET_USER_SET_GAINS = 0x12;
    private static final int SET_USER_SET_FREQUENCIES = 0x13;
    /**
     * Size in bytes of one band record in a configuration reply: id 1, frequency 2, Q 2, filter 1
     * and gain 2.
     */
    private static final int BAND_LENGTH = 8;

    private final CorePublisher<MusicProcessingSubscriber> publisher;

    public V3MusicProcessingPlugin(GaiaSender sender) {
        this(sender, new CorePublisher<>(CoreSubscription.MUSIC_PROCESSING));
    }

    private V3MusicProcessingPlugin(GaiaSender sender, CorePublisher<MusicProcessingSubscriber> publisher) {
        super(QTIL_VENDOR_ID, FEATURE, sender, publisher);
        this.publisher = publisher;
    }

    @Override
    public void fetch(MusicProcessingInfo info) {
        // Any info other than SELECTED_SET asks for the available pre-sets, including
        // USER_SET_CONFIGURATION and BAND_CHANGE. Band data must be requested with
        // fetchUserSetBandsConfiguration.
        sendPacket(info == MusicProcessingInfo.SELECTED_SET ? GET_SELECTED_SET : GET_AVAILABLE_PRE_SETS);
    }

    @Override
    public void setSelectedSet(PreSet preSet) {
        sendPacket(SET_SELECTED_SET, preSet.getValue());
    }

    @Override
    public void fetchUserSetBandsConfiguration(int firstBand, int lastBand) {
        // Only the low byte of each band index is sent, so 256 goes out as 0.
        sendPacket(GET_USER_SET_CONFIGURATION, new byte[]{(byte) firstBand, (byte) lastBand});
    }

    @Override
    public void setUserSetGains(int firstBand, int lastBand, double[] gains) {
        // Gains in dB become tenths rounded to the nearest integer. For example, 1.26 gives 13,
        // and -3.25 gives -32.5, which Math.round turns into -32.
        int[] values = new int[gains.length];
        for (int i = 0; i < gains.length; i++) {
            values[i] = (int) Math.round(gains[i] * 10);
        }
        sendPacket(SET_USER_SET_GAINS, bandValues(firstBand, lastBand, values));
    }

    @Override
    public void setUserSetFrequencies(int firstBand, int lastBand, int[] frequencies) {
        sendPacket(SET_USER_SET_FREQUENCIES, bandValues(firstBand, lastBand, frequencies));
    }

    /**
     * Builds [first][last] followed by one 16-bit value for each entry, in order. The size comes
     * from the array length, not from last - first + 1. Example: bands 2 to 4 with three values
     * give 2 + 3 * 2 = 8 bytes, with the values at offsets 2, 4 and 6.
     */
    private static byte[] bandValues(int firstBand, int lastBand, int[] values) {
        byte[] payload = new byte[2 + values.length * 2];
        payload[0] = (byte) firstBand;
        payload[1] = (byte) lastBand;
        for (int i = 0; i < values.length; i++) {
            BytesUtils.setUINT16(values[i], payload, 2 + i * 2);
        }
        return payload;
    }

    /**
     * Maps the command number of an error or failed packet back to the info it concerns. Every
     * other command, including the gain and frequency setters, maps to BAND_CHANGE.
     */
    private static MusicProcessingInfo infoOf(int command) {
        switch (command) {
            case GET_AVAILABLE_PRE_SETS:
                return MusicProcessingInfo.AVAILABLE_PRE_SETS;
            case GET_SELECTED_SET:
            case SET_SELECTED_SET:
                return MusicProcessingInfo.SELECTED_SET;
            case GET_USER_SET_CONFIGURATION:
                return MusicProcessingInfo.USER_SET_CONFIGURATION;
            default:
                return MusicProcessingInfo.BAND_CHANGE;
        }
    }

    private void publish(MusicProcessingInfo info, Object value) {
        publisher.publish(subscriber -> subscriber.onEQInfo(info, value));
    }

    private void publishError(MusicProcessingInfo info, Reason reason) {
        publisher.publish(subscriber -> subscriber.onEQError(info, reason));
    }

    @Override
    protected void onResponse(ResponsePacket response, CommandPacket command) {
        byte[] data = response.getData();
        switch (response.getCommand()) {
            // Each byte is one pre-set, read unsigned. An empty reply publishes an empty list.
            case GET_AVAILABLE_PRE_SETS: {
                List<PreSet> preSets = new ArrayList<>();
                for (byte b : data) {
                    preSets.add(new PreSet(b & 0xFF));
                }
                publish(MusicProcessingInfo.AVAILABLE_PRE_SETS, preSets);
                break;
            }
            case GET_SELECTED_SET:
            case SET_SELECTED_SET:
                // An empty reply publishes nothing.
                if (data.length > 0) {
                    publish(MusicProcessingInfo.SELECTED_SET, new PreSet(data[0] & 0xFF));
                }
                break;
            case GET_USER_SET_CONFIGURATION: {
                List<BandInfo> bands = new ArrayList<>();
                // Reads whole 8-byte records only and ignores the bytes of a partial record, so 20
                // bytes give two bands.
                for (int offset = 0; offset + BAND_LENGTH <= data.length; offset += BAND_LENGTH) {
                    int filter = data[offset + 5] & 0xFF;
                    // The frequency is taken as is, and the Q is divided by 1000, so 1500 becomes
                    // 1.5. An unknown filter index falls back to BYPASS. The gain is read as
                    // signed 16 bits before dividing by 10, so 0xFFCE reads as -50 and gives -5.0
                    // dB.
                    bands.add(new BandInfo(data[offset] & 0xFF, BytesUtils.getUINT16(data, offset + 1),
                            BytesUtils.getUINT16(data, offset + 3) / 1000.0,
                            filter < Filter.values().length ? Filter.values()[filter] : Filter.BYPASS,
                            (short) BytesUtils.getUINT16(data, offset + 6) / 10.0));
                }
                publish(MusicProcessingInfo.USER_SET_CONFIGURATION, bands);
                break;
            }
            default:
                // the sets of gains and frequencies: the device notifies BAND_CHANGE
                break;
        }
    }

    @Override
    protected void onNotification(NotificationPacket packet) {
        byte[] data = packet.getPayload();
        // The selected-set notification shares its number with the get command and carries the
        // same one-byte payload.
        if (packet.getCommand() == GET_SELECTED_SET && data.length > 0) {
            publish(MusicProcessingInfo.SELECTED_SET, new PreSet(data[0] & 0xFF));
        } else if (packet.getCommand() == BAND_CHANGE && data.length >= 2) {
            int first = data[0] & 0xFF;
            // Expands [first][last] into every index between them, inclusive: 3 and 5 give {3, 4,
            // 5}. When last is below first, Math.max gives an empty array instead of a negative
            // size.
            int[] bands = new int[Math.max(0, (data[1] & 0xFF) - first + 1)];
            for (int i = 0; i < bands.length; i++) {
                bands[i] = first + i;
            }
            publish(MusicProcessingInfo.BAND_CHANGE, bands);
        }
    }

    @Override
    protected void onError(ErrorPacket error, CommandPacket command) {
        // The error's command is mapped back to its info, so subscribers can see which request
        // failed.
        publishError(infoOf(error.getCommand()), Reason.valueOf(error.getV3ErrorStatus()));
    }

    @Override
    protected void onFailed(GaiaPacket packet, Reason reason) {
        // Only command packets carry a command number to map, so a failure of any other packet
        // publishes nothing.
        if (packet instanceof CommandPacket) {
            publishError(infoOf(((CommandPacket) packet).getCommand()), reason);
        }
    }
}
