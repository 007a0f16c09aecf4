/*
 * Runs an upgrade of the device from a byte array over feature 4 as a state machine, and the file
 * field doubles as the in-progress flag. startUpgrade sets the file and sends START, and only end,
 * fail or onStopped clear it. Each device response moves the machine on in onResponse, device
 * questions and completion arrive in onNotification, and every error path goes through fail.
 * confirm answers the device's questions, and abort can be used at any point while an upgrade
 * runs. Every handler ignores traffic once the file is null. Chunk sizes, progress and errors are
 * published to UPGRADE subscribers.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CorePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UpgradeSubscriber;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;

/**
 * The upgrade engine, over the V3 upgrade feature (feature 4).
 * <ol>
 * <li>START [file size u32][chunk size u16] → response: the upload begins.</li>
 * <li>DATA [offset u32][bytes] for each chunk; with acknowledged options each chunk waits for its
 * response, which moves the progress on.</li>
 * <li>VALIDATE once all is sent; the device then asks questions with notification CONFIRMATION
 * [UpgradeConfirmation u8][ConfirmationOptions u8]… and each is answered with CONFIRM
 * [confirmation u8][option u8] (an ABORT or CANCEL answer ends the upgrade as aborted).</li>
 * <li>notification COMPLETE ends the upgrade as complete.</li>
 * </ol>
 * ABORT stops it at any step. An error reply ends it with RECEIVED_ERROR_FROM_DEVICE and the
 * device's status as error code; an unanswered or unsent command with UPGRADE_PROCESS_ERROR.
 */
public class V3UpgradePlugin extends V3Plugin {
    private static final String TAG = "V3UpgradePlugin";
    public static final int FEATURE = 4;
    private static final int START = 0;
    private static final int DATA = 1;
    private static final int VALIDATE = 2;
    private static final int CONFIRM = 3;
    private static final int ABORT = 4;
    private static final int NOTIFICATION_CONFIRMATION = 0;
    private static final int NOTIFICATION_COMPLETE = 1;

    private final CorePublisher<UpgradeSubscriber> publisher;
    /**
     * The file being sent. It is non-null exactly while an upgrade runs, which is what isUpgrading
     * checks.
     */
    private byte[] file;
    /**
     * Start of the next chunk to send. It advances only after a chunk has been written or
     * acknowledged.
     */
    private int offset;
    private int chunkSize;
    /**
     * The current step. It is compared only with ABORTING in the DATA response and is read when a
     * confirmation event is built.
     */
    private UpgradeState state;
    /**
     * Chosen at start. True sends one chunk per DATA response, and false writes every chunk in a
     * single loop.
     */
    private boolean acknowledged;

    public V3UpgradePlugin(GaiaSender sender) {
        this(sender, new CorePublisher<>(CoreSubscription.UPGRADE));
    }

    private V3UpgradePlugin(GaiaSender sender, CorePublisher<UpgradeSubscriber> publisher) {
        super(QTIL_VENDOR_ID, FEATURE, sender, publisher);
        this.publisher = publisher;
    }

    public boolean isUpgrading() {
        return file != null;
    }

    public void startUpgrade(byte[] data, UpdateOptions options) {
        if (isUpgrading()) {
            publishError(new UpgradeFail(UpgradeErrorStatus.ALREADY_IN_PROGRESS));
            return;
        }
        if (data == null || data.length == 0) {
            publishError(new UpgradeFail(UpgradeErrorStatus.NO_FILE));
            return;
        }
        file = data;
        offset = 0;
        acknowledged = options.isAcknowledged();
        // A chunk size of zero or less in the options falls back to the default.
        chunkSize = options.getChunkSize() > 0 ? options.getChunkSize() : UpdateOptions.DEFAULT_CHUNK_SIZE;
        publisher.publish(s -> s.onChunkSize(ChunkSizeType.DEFAULT, UpdateOptions.DEFAULT_CHUNK_SIZE));
        publisher.publish(s -> s.onChunkSize(ChunkSizeType.SET, chunkSize));
        setState(UpgradeState.INITIALISATION);
        // Six bytes: the file size in four bytes at offset 0, and the chunk size in two bytes at
        // offset 4.
        byte[] payload = new byte[6];
        BytesUtils.setUINT32(data.length, payload, 0);
        BytesUtils.setUINT16(chunkSize, payload, 4);
        sendPacket(START, payload);
    }

    public void abort() {
        if (isUpgrading()) {
            // The state changes to ABORTING at once, so late DATA responses stop the upload. The
            // upgrade ends only when the ABORT response arrives.
            setState(UpgradeState.ABORTING);
            sendPacket(ABORT);
        }
    }

    public void confirm(UpgradeConfirmation confirmation, ConfirmationOptions option) {
        if (!isUpgrading()) {
            return;
        }
        // The state changes now, but end(ABORTED) runs only when the CONFIRM response comes back.
        if (option == ConfirmationOptions.ABORT || option == ConfirmationOptions.CANCEL) {
            setState(UpgradeState.ABORTING);
        }
        // Both values are sent as one-byte ordinals. onResponse later reads them back from this
        // same payload.
        sendPacket(CONFIRM, new byte[]{(byte) confirmation.ordinal(), (byte) option.ordinal()});
    }

    private void setState(UpgradeState newState) {
        state = newState;
        publisher.publish(s -> s.onProgress(UpgradeProgress.state(newState)));
    }

    /**
     * Clears the file so that isUpgrading turns false and every handler ignores later packets.
     */
    private void end(UpgradeState finalState) {
        file = null;
        state = finalState;
        publisher.publish(s -> s.onProgress(UpgradeProgress.end(finalState)));
    }

    private void publishError(UpgradeFail fail) {
        publisher.publish(s -> s.onError(fail));
    }

    /**
     * Unlike end, it resets the state to null and reports through onError instead of a progress
     * event.
     */
    private void fail(UpgradeFail upgradeFail) {
        Log.w(TAG, "upgrade failed: " + upgradeFail);
        file = null;
        state = null;
        publishError(upgradeFail);
    }

    /**
     * When acknowledged is true, it sends one chunk through sendPacket and returns, and the DATA
     * response calls back in with the offset already advanced. Otherwise it writes each chunk
     * straight to the sender, advancing the offset and publishing progress after each one, and it
     * stops with fail if a write returns false. Both modes go to validation once the offset
     * reaches the file length. Example: 1000 bytes with a chunk size of 240 send chunks at 0, 240,
     * 480 and 720, then a 40-byte chunk at 960, and each payload is 4 bytes longer than its chunk.
     */
    private void sendNextChunk(boolean acknowledged) {
        while (offset < file.length) {
            int length = Math.min(chunkSize, file.length - offset);
            byte[] payload = new byte[4 + length];
            BytesUtils.setUINT32(offset, payload, 0);
            System.arraycopy(file, offset, payload, 4, length);
            if (acknowledged) {
                sendPacket(DATA, payload);
                return;
            }
            if (!getSender().write(new CommandPacket(QTIL_VENDOR_ID, FEATURE, DATA, payload))) {
                fail(new UpgradeFail(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR));
                return;
            }
            offset += length;
            publishUploadProgress();
        }
        setState(UpgradeState.VALIDATION);
        sendPacket(VALIDATE);
    }

    private void publishUploadProgress() {
        // Example: 720 of 1000 bytes sent gives 72.0.
        double percentage = offset * 100.0 / file.length;
        publisher.publish(s -> s.onProgress(UpgradeProgress.upload(percentage)));
    }

    @Override
    protected void onStopped() {
        // A stop during an upgrade ends it as failed, so a later start is not refused as already
        // in progress.
        if (isUpgrading()) {
            fail(new UpgradeFail(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR));
        }
    }

    @Override
    protected void onResponse(ResponsePacket response, CommandPacket command) {
        if (!isUpgrading()) {
            return;
        }
        switch (response.getCommand()) {
            case START:
                // The device accepted START, so the upload begins in the mode chosen at start.
                setState(UpgradeState.UPLOAD);
                sendNextChunk(acknowledged);
                break;
            case DATA:
                // After an abort, chunk responses still in flight are ignored so that no further
                // chunk is sent.
                if (state == UpgradeState.ABORTING) {
                    return;
                }
                // The sent payload minus its four offset bytes is the chunk length, so the offset
                // moves on by exactly what the device acknowledged.
                offset += command.getPayload().length - 4;
                publishUploadProgress();
                sendNextChunk(true);
                break;
            case CONFIRM: {
                byte[] sent = command.getPayload();
                // The answer is decoded from the command that was sent, not from the response, so
                // the outcome matches what was answered.
                ConfirmationOptions option = ConfirmationOptions.values()[sent[1]];
                if (option == ConfirmationOptions.ABORT || option == ConfirmationOptions.CANCEL) {
                    end(UpgradeState.ABORTED);
                } else if (sent[0] == UpgradeConfirmation.TRANSFER_COMPLETE.ordinal()) {
                    setState(UpgradeState.VERIFICATION);
                }
                break;
            }
            case ABORT:
                end(UpgradeState.ABORTED);
                break;
            default:
                // VALIDATE: the device's questions follow as notifications
                break;
        }
    }

    @Override
    protected void onNotification(NotificationPacket packet) {
        if (!isUpgrading()) {
            return;
        }
        byte[] data = packet.getPayload();
        if (packet.getCommand() == NOTIFICATION_COMPLETE) {
            // A state event is published before the end event, so subscribers see COMPLETE both as
            // a step and as the final state.
            setState(UpgradeState.COMPLETE);
            end(UpgradeState.COMPLETE);
        } else if (packet.getCommand() == NOTIFICATION_CONFIRMATION && data.length > 0
                && data[0] < UpgradeConfirmation.values().length) {
            UpgradeConfirmation confirmation = UpgradeConfirmation.values()[data[0]];
            ConfirmationOptions[] options = new ConfirmationOptions[data.length - 1];
            for (int i = 1; i < data.length; i++) {
                // Each option byte is reduced modulo the number of options. For example, with n
                // options, the value n + 2 maps to index 2.
                options[i - 1] = ConfirmationOptions.values()[data[i] % ConfirmationOptions.values().length];
            }
            // The state is copied to a local so that the lambda, which may run later on the main
            // thread, captures its value at this moment.
            UpgradeState current = state;
            publisher.publish(s -> s.onProgress(UpgradeProgress.confirmation(current, confirmation, options)));
        }
    }

    @Override
    protected void onError(ErrorPacket error, CommandPacket command) {
        if (!isUpgrading()) {
            return;
        }
        // The device's V3 status value is kept as the error code.
        fail(new UpgradeFail(UpgradeErrorStatus.RECEIVED_ERROR_FROM_DEVICE, error.getV3ErrorStatus().value));
    }

    @Override
    protected void onFailed(GaiaPacket packet, Reason reason) {
        if (isUpgrading()) {
            // The ordinal of the reason is kept as the error code.
            fail(new UpgradeFail(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR, reason.ordinal()));
        }
    }
}
