/*
 * Drives an update as a stop-and-wait loop: the image, firmware version and packet size are set
 * first, prepareToUpdate records the device's answer in allowed, and startOTA sends packets
 * through the delegate, each only after the previous one is acknowledged. The flags are shared
 * between packet callbacks and onOtaStateChanged: paused halts the loop after the packet in
 * flight, waitingForAck stops a continue from sending a second packet, and clearing transferring
 * makes late callbacks return. The last ack does not end the update; only a finish or error
 * notification does.
 */
package com.galvozo.fota;

import com.galvozo.devicemanager.DeviceCommManager;
import com.galvozo.devicemanager.cmd.Request;
import com.galvozo.fota.cmd.request.OtaDataRequest;
import com.galvozo.fota.cmd.request.OtaInfoRequest;

/**
 * Sends a firmware image to the earbuds.
 *
 * <p>The exchange: {@link #prepareToUpdate()} sends the OTA info request (0xA0) with the firmware
 * version and the image size, and the device answers whether it allows the update (see
 * {@link OtaInfo}). {@link #startOTA()} then sends the image in packets (0xA2: offset and data),
 * each acknowledged with a status byte before the next one goes. The device reports pause,
 * continue, finish (image complete and verified) and errors in OTA state notifications (0xA3),
 * which reach {@link #onOtaStateChanged(int, int)}.
 */
public class OtaManager {

    /**
     * Values of the device's state byte, matched in onOtaStateChanged.
     */
    public static final int STATE_PAUSE = 1;
    public static final int STATE_CONTINUE = 2;
    public static final int STATE_FINISH = 3;
    public static final int STATE_ERROR = 4;

    /**
     * Local codes given to onOtaError; a STATE_ERROR notification passes the device's own code
     * instead.
     */
    public static final int ERROR_TIMEOUT = -1;
    public static final int ERROR_PACKET_REJECTED = -2;
    public static final int ERROR_NOT_ALLOWED = -3;
    public static final int ERROR_FILE = -4;
    public static final int ERROR_ABORTED = -5;

    public interface RequestDelegate {
        void sendRequest(Request request);

        void sendRequest(Request request, DeviceCommManager.RequestCallback callback);
    }

    public interface EventListener {
        void onOtaAllowUpdate(boolean allow);

        void onOtaStart();

        void onOtaProgress(int progress);

        void onOtaFinish();

        void onOtaPause();

        void onOtaContinue();

        void onOtaError(int errorCode);
    }

    private final RequestDelegate delegate;
    private final EventListener listener;
    private byte[] otaData;
    private int firmwareVersion;
    private int packetSize;
    private boolean allowed;
    private boolean transferring;
    private boolean paused;
    private boolean waitingForAck;
    private int offset;
    private int progress;

    public OtaManager(RequestDelegate delegate, EventListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    public void setOtaData(byte[] otaData) {
        this.otaData = otaData;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    /** Asks the device whether it takes this image; the answer comes to onOtaAllowUpdate. */
    public void prepareToUpdate() {
        // Cleared first, so a timeout or an unexpected result leaves the update refused.
        allowed = false;
        delegate.sendRequest(new OtaInfoRequest(firmwareVersion, otaData.length), new DeviceCommManager.RequestCallback() {
            @Override
            public void onComplete(Request request, Object result) {
                // Any result that is not an OtaInfo counts as refusal, such as the default Boolean
                // decode when no callable is registered for the info command.
                allowed = result instanceof OtaInfo && ((OtaInfo) result).isAllowed();
                listener.onOtaAllowUpdate(allowed);
            }

            @Override
            public void onTimeout(Request request) {
                listener.onOtaError(ERROR_TIMEOUT);
            }
        });
    }

    public boolean isReadyToUpdate() {
        // Each packet spends OFFSET_LENGTH bytes on the offset, so packetSize must exceed 4 for
        // any image byte to fit.
        return allowed && otaData != null && packetSize > OtaDataRequest.OFFSET_LENGTH;
    }

    public void startOTA() {
        transferring = true;
        paused = false;
        offset = 0;
        // Progress is reset, so the first nonzero percent is reported.
        progress = 0;
        listener.onOtaStart();
        sendNextPacket();
    }

    public void reset() {
        // Dropping the image and clearing transferring make callbacks still on their way return
        // without effect.
        otaData = null;
        allowed = false;
        transferring = false;
        paused = false;
        waitingForAck = false;
        offset = 0;
        progress = 0;
    }

    /** Called by the OTA state notification. */
    public void onOtaStateChanged(int state, int code) {
        // State notifications outside a transfer are ignored.
        if (!transferring) {
            return;
        }
        switch (state) {
            case STATE_PAUSE:
                paused = true;
                listener.onOtaPause();
                break;
            case STATE_CONTINUE:
                paused = false;
                listener.onOtaContinue();
                // If a packet is still awaiting its ack, sendNextPacket returns and the ack
                // handler carries on instead.
                sendNextPacket();
                break;
            case STATE_FINISH:
                transferring = false;
                listener.onOtaFinish();
                break;
            case STATE_ERROR:
                transferring = false;
                listener.onOtaError(code);
                break;
            default:
                break;
        }
    }

    private void sendNextPacket() {
        // Stops once the whole image is sent; the update then waits for the device's finish
        // notification.
        if (!transferring || paused || waitingForAck || offset >= otaData.length) {
            return;
        }
        // Packet size 244 and a 1000-byte image give packets of 240, 240, 240, 240 and 40 bytes.
        int length = Math.min(packetSize - OtaDataRequest.OFFSET_LENGTH, otaData.length - offset);
        waitingForAck = true;
        delegate.sendRequest(new OtaDataRequest(offset, otaData, length), new DeviceCommManager.RequestCallback() {
            @Override
            public void onComplete(Request request, Object result) {
                waitingForAck = false;
                if (!transferring) {
                    return;
                }
                // The ack must decode to Boolean TRUE, the status-byte default when no callable is
                // registered for 0xA2.
                if (!Boolean.TRUE.equals(result)) {
                    transferring = false;
                    listener.onOtaError(ERROR_PACKET_REJECTED);
                    return;
                }
                offset += length;
                // Long math keeps offset * 100 from overflowing int for images past about 21 MB;
                // after 240 of 1000 bytes this gives 24. A repeated percent is not reported again.
                int percent = (int) (offset * 100L / otaData.length);
                if (percent != progress) {
                    progress = percent;
                    listener.onOtaProgress(percent);
                }
                // A pause that arrived during the ack stops the loop here until continue.
                sendNextPacket();
            }

            @Override
            public void onTimeout(Request request) {
                waitingForAck = false;
                // A timeout ends the transfer on this side only; nothing is sent to the device.
                if (transferring) {
                    transferring = false;
                    listener.onOtaError(ERROR_TIMEOUT);
                }
            }
        });
    }
}
