/*
 * Converts between V3 command numbers and enum items for the QTIL vendor. On the way out, fetch
 * and set build the command id from the item's ordinal. On the way in, responses and notifications
 * are mapped back by infoOf, decoded by the subclass and published, while errors and send failures
 * are published against the item of their command. Subclasses supply encode, decode, publishInfo
 * and publishError, and can override onUnknown for commands outside the enum.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;

/**
 * A V3 feature whose items are the constants of an enum: the command that gets an item is its
 * ordinal, the command that sets it is SET_FLAG | ordinal. A response (to a get or a set) and a
 * notification both carry the item's value as it now is on the device.
 */
public abstract class V3InfoPlugin<I extends Enum<I>> extends V3Plugin {
    /**
     * Item ordinals must stay below 0x10 because infoOf clears this bit: command 0x12 maps back to
     * ordinal 2.
     */
    public static final int SET_FLAG = 0x10;

    private final Class<I> infoType;

    protected V3InfoPlugin(int feature, GaiaSender sender, Class<I> infoType, Publisher<?> publisher) {
        super(QTIL_VENDOR_ID, feature, sender, publisher);
        this.infoType = infoType;
    }

    /**
     * Sent with an empty payload; the reply comes back through onResponse and is published with
     * notified false.
     */
    public void fetch(I info) {
        sendPacket(info.ordinal());
    }

    /**
     * The parameters are sent as the payload of the get.
     */
    public void fetch(I info, byte[] parameters) {
        sendPacket(info.ordinal(), parameters);
    }

    public void set(I info, Object value) {
        // A value that encode rejects is never sent; MALFORMED_REQUEST is published at once.
        byte[] data = encode(info, value);
        if (data == null) {
            Log.w(getClass().getSimpleName(), "value not supported for " + info + ": " + value);
            publishError(info, Reason.MALFORMED_REQUEST);
            return;
        }
        sendPacket(SET_FLAG | info.ordinal(), data);
    }

    /**
     * The payload that sets the item to the value, or null when the value does not fit the item.
     */
    protected abstract byte[] encode(I info, Object value);

    /**
     * The value carried by a payload, or null when the payload is too short.
     */
    protected abstract Object decode(I info, byte[] data);

    protected abstract void publishInfo(I info, Object value, boolean notified);

    protected abstract void publishError(I info, Reason reason);

    private I infoOf(int command) {
        // getEnumConstants returns the constants in ordinal order, so the index is the ordinal; an
        // index past the last constant gives null.
        I[] values = infoType.getEnumConstants();
        // Clearing SET_FLAG maps a set response to the same item: for ANCInfo, both 0x11 and 0x01
        // give ANC_MODE.
        int index = command & ~SET_FLAG;
        return index < values.length ? values[index] : null;
    }

    private void onValue(int command, byte[] data, boolean notified) {
        I info = infoOf(command);
        if (info == null) {
            onUnknown(command, data);
            return;
        }
        // A null from decode is published as a MALFORMED_REQUEST error of the item.
        Object value = decode(info, data);
        if (value == null) {
            publishError(info, Reason.MALFORMED_REQUEST);
        } else {
            publishInfo(info, value, notified);
        }
    }

    /**
     * A command id that is no item of this feature.
     */
    protected void onUnknown(int command, byte[] data) {
        Log.w(getClass().getSimpleName(), "unknown command " + command);
    }

    @Override
    protected void onResponse(ResponsePacket response, CommandPacket command) {
        // Responses to gets and to sets are published alike, with notified false; the sent command
        // is not used.
        onValue(response.getCommand(), response.getData(), false);
    }

    @Override
    protected void onNotification(NotificationPacket packet) {
        // The whole notification payload is the value.
        onValue(packet.getCommand(), packet.getPayload(), true);
    }

    @Override
    protected void onError(ErrorPacket error, CommandPacket command) {
        // An error for a command id outside the enum is not published.
        I info = infoOf(error.getCommand());
        if (info != null) {
            publishError(info, Reason.valueOf(error.getV3ErrorStatus()));
        }
    }

    @Override
    protected void onFailed(GaiaPacket packet, Reason reason) {
        // Only a CommandPacket maps to an item, and sendPacket builds nothing else; any other
        // failed packet is dropped.
        I info = packet instanceof CommandPacket ? infoOf(((CommandPacket) packet).getCommand()) : null;
        if (info != null) {
            publishError(info, reason);
        }
    }
}
