/*
 * Reads device information items over feature 0 for the basic plugin interface.
 * fetchDeviceInformation passes the item to the inherited fetch. The V3InfoPlugin base sends the
 * request, turns the reply bytes into a value through decode, and then calls publishInfo or
 * publishError, which forward the result to DEVICE_INFORMATION subscribers. The publisher given to
 * the base is the same instance kept in the field, so both sides publish through one object.
 * encode gives no payload for any item.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3InfoPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CorePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceInformationSubscriber;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

import java.nio.charset.StandardCharsets;

/**
 * The V3 basic feature (feature 0). Commands 0 to 4 get the DeviceInfo of that ordinal: the GAIA
 * version as [u8], the product id as [u16], the others as UTF-8 text.
 */
public class V3BasicPlugin extends V3InfoPlugin<DeviceInfo> implements BasicPlugin {
    public static final int FEATURE = 0;

    private final CorePublisher<DeviceInformationSubscriber> publisher;

    public V3BasicPlugin(GaiaSender sender) {
        this(sender, new CorePublisher<>(CoreSubscription.DEVICE_INFORMATION));
    }

    /**
     * The constructor is private so that the single publisher built by the public constructor can
     * be both passed to super and stored here. An argument to a super call cannot also be assigned
     * to a field, so the constructors are chained in two steps.
     */
    private V3BasicPlugin(GaiaSender sender, CorePublisher<DeviceInformationSubscriber> publisher) {
        super(FEATURE, sender, DeviceInfo.class, publisher);
        this.publisher = publisher;
    }

    @Override
    public void fetchDeviceInformation(DeviceInfo info) {
        fetch(info);
    }

    @Override
    protected byte[] encode(DeviceInfo info, Object value) {
        return null;
    }

    @Override
    protected Object decode(DeviceInfo info, byte[] data) {
        return decodeDeviceInfo(info, data);
    }

    /**
     * The value of a device information item as the device sends it, or null when too short.
     */
    public static Object decodeDeviceInfo(DeviceInfo info, byte[] data) {
        // Example: PRODUCT_ID with the two bytes {0x12, 0x34} goes to getUINT16 at offset 0. With
        // only one byte it returns null instead of reading past the end. Text items take every
        // byte, so an empty array gives an empty string, never null.
        switch (info) {
            case GAIA_VERSION:
                return data.length < 1 ? null : BytesUtils.getUINT8(data[0]);
            case PRODUCT_ID:
                return data.length < 2 ? null : BytesUtils.getUINT16(data, 0);
            default:
                return new String(data, StandardCharsets.UTF_8);
        }
    }

    @Override
    protected void publishInfo(DeviceInfo info, Object value, boolean notified) {
        // The notified flag is dropped, so device information subscribers get only the item and
        // its value.
        publisher.publish(subscriber -> subscriber.onInfo(info, value));
    }

    @Override
    protected void publishError(DeviceInfo info, Reason reason) {
        publisher.publish(subscriber -> subscriber.onError(info, reason));
    }
}
