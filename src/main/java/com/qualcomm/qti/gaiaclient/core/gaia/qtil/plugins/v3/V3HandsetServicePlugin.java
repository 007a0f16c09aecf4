/*
 * Reads and writes the multipoint type over feature 6 through the V3InfoPlugin base. The base
 * calls encode to build a set payload, decode to turn reply bytes into a value, and the publish
 * hooks to tell HANDSET_SERVICE subscribers. The private constructor shares one publisher between
 * the base and this class.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3InfoPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.MultipointType;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CorePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.HandsetServiceSubscriber;

/**
 * The V3 handset service feature (feature 6): the multipoint type as [ordinal u8].
 */
public class V3HandsetServicePlugin extends V3InfoPlugin<HandsetServiceInfo> {
    public static final int FEATURE = 6;

    private final CorePublisher<HandsetServiceSubscriber> publisher;

    public V3HandsetServicePlugin(GaiaSender sender) {
        this(sender, new CorePublisher<>(CoreSubscription.HANDSET_SERVICE));
    }

    private V3HandsetServicePlugin(GaiaSender sender, CorePublisher<HandsetServiceSubscriber> publisher) {
        super(FEATURE, sender, HandsetServiceInfo.class, publisher);
        this.publisher = publisher;
    }

    @Override
    protected byte[] encode(HandsetServiceInfo info, Object value) {
        // Only a MultipointType can be written, and it is sent as its ordinal in a single byte.
        // Any other value type gives null.
        return value instanceof MultipointType ? new byte[]{(byte) ((MultipointType) value).ordinal()} : null;
    }

    @Override
    protected Object decode(HandsetServiceInfo info, byte[] data) {
        // The byte is read unsigned and checked against the enum size. For example, 0xFF becomes
        // 255 and gives null instead of an index error.
        return data.length < 1 || (data[0] & 0xFF) >= MultipointType.values().length ? null
                : MultipointType.values()[data[0] & 0xFF];
    }

    @Override
    protected void publishInfo(HandsetServiceInfo info, Object value, boolean notified) {
        // The notified flag is not passed on to subscribers.
        publisher.publish(subscriber -> subscriber.onInfo(info, value));
    }

    @Override
    protected void publishError(HandsetServiceInfo info, Reason reason) {
        publisher.publish(subscriber -> subscriber.onError(info, reason));
    }
}
