/*
 * Reads earbud items over feature 1 and also reports handovers. Fetching, decoding and publishing
 * the items follow the V3InfoPlugin base through decode, publishInfo and publishError. Commands
 * the base does not handle arrive in onUnknown, which picks out the handover notification.
 * Handover events use a second publisher, which this class itself registers with the publication
 * manager in onStarted and unregisters in onStopped. Handover events are therefore delivered only
 * between those two calls.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3InfoPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.HandoverInformation;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CorePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.EarbudSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.HandoverSubscriber;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

import java.nio.charset.StandardCharsets;

/**
 * The V3 earbud feature (feature 1). Items: the primary earbud's position [0 left, 1 right], the
 * secondary earbud's serial number (UTF-8) and whether the secondary earbud is connected [1/0].
 * The device notifies them when they change (the data must then be refreshed) and announces a
 * handover with notification HANDOVER [delay u16].
 */
public class V3EarbudPlugin extends V3InfoPlugin<EarbudInfo> {
    public static final int FEATURE = 1;
    public static final int NOTIFICATION_HANDOVER = 3;

    private final CorePublisher<EarbudSubscriber> publisher;
    /**
     * This publisher is not passed to the base, so it is registered only by onStarted and
     * onStopped below. Before onStarted, its publish calls reach no one.
     */
    private final CorePublisher<HandoverSubscriber> handoverPublisher =
            new CorePublisher<>(CoreSubscription.HANDOVER);

    public V3EarbudPlugin(GaiaSender sender) {
        this(sender, new CorePublisher<>(CoreSubscription.EARBUD));
    }

    private V3EarbudPlugin(GaiaSender sender, CorePublisher<EarbudSubscriber> publisher) {
        super(FEATURE, sender, EarbudInfo.class, publisher);
        this.publisher = publisher;
    }

    @Override
    protected void onStarted() {
        super.onStarted();
        GaiaClientService.getPublicationManager().register(handoverPublisher);
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        GaiaClientService.getPublicationManager().unregister(handoverPublisher);
    }

    @Override
    protected byte[] encode(EarbudInfo info, Object value) {
        return null;
    }

    @Override
    protected Object decode(EarbudInfo info, byte[] data) {
        switch (info) {
            case EARBUD_POSITION:
                // The unsigned byte must be 0 or 1. For example, 0x02 or 0xFF gives null instead
                // of indexing past the position values. Once the check passes, indexing with the
                // signed byte is in range.
                return data.length < 1 || (data[0] & 0xFF) > 1 ? null : EarbudPosition.values()[data[0]];
            case SECONDARY_SERIAL_NUMBER:
                return new String(data, StandardCharsets.UTF_8);
            default:
                // Connection state: only a first byte equal to 1 reads as true. A 0 or any other
                // value reads as false, and an empty array gives null.
                return data.length < 1 ? null : data[0] == 1;
        }
    }

    @Override
    protected void onUnknown(int command, byte[] data) {
        // A handover needs at least the two delay bytes. A shorter handover notification goes to
        // the base handling, like any other command.
        if (command == NOTIFICATION_HANDOVER && data.length >= 2) {
            HandoverInformation information = new HandoverInformation(BytesUtils.getUINT16(data, 0));
            handoverPublisher.publish(subscriber -> subscriber.onHandoverStart(information));
        } else {
            super.onUnknown(command, data);
        }
    }

    @Override
    protected void publishInfo(EarbudInfo info, Object value, boolean notified) {
        // Unlike the other info plugins shown, earbud subscribers also learn whether the value
        // arrived in a notification.
        publisher.publish(subscriber -> subscriber.onInfo(info, value, notified));
    }

    @Override
    protected void publishError(EarbudInfo info, Reason reason) {
        publisher.publish(subscriber -> subscriber.onError(info, reason));
    }
}
