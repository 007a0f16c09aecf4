/*
 * Drives an upgrade over one HandleUpgrade: start reads the image, marks the context running and
 * begins CanUpdateOTAState. Each state builds its command with an attach method and sends it
 * through write, which records its command byte. Matching replies come back through
 * receiveResponse, which cancels the state's resend timer first. The tran methods decode reply
 * values for the states, and cancel, pause and resume act on the current state's upgradeStatus.
 */
package jp.melvalia.rubthelamp.wuqi;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Runs the upgrade states over the main channel. Commands are framed by UpgradeDeviceMutualMapper as
 * [command][type][length, 2 bytes big-endian][value]; a reply carries the same command with type
 * 0x02 and its status in value[0]. A reply reaches the current state only while the context runs
 * and only for the command that state sent last.
 */
public class UpgradeContext {
    private static final String TAG = "UpgradeContext";

    /**
     * Command codes placed first in each command and echoed first in the matching reply.
     */
    public static final byte COMMAND_CAN_UPDATE = 0x02;
    public static final byte COMMAND_ENTER_UPGRADE = 0x03;
    public static final byte COMMAND_UPGRADE_DATA = 0x04;
    public static final byte COMMAND_VERIFY = 0x05;
    public static final byte COMMAND_CHANGE_DEVICE = 0x06;
    public static final byte COMMAND_SYNC_STATUS = 0x07;
    public static final byte COMMAND_RESTART = 0x08;

    /** Image bytes per data command. */
    public static final int PACKET_SIZE = 512;

    private final HandleUpgrade handleUpgrade;
    private final String filePath;
    /**
     * Empty until start reads the image, so before that packetCount is 0 and the CRC covers no
     * bytes.
     */
    private byte[] fileData = new byte[0];
    /**
     * Gate for receiveResponse; set by startThread and cleared by cancel.
     */
    private boolean running = false;
    /**
     * Command byte of the last frame written, resends included; -1 before any write.
     */
    private byte lastCommand = -1;
    private BluetoothOperationListener bluetoothOperationListener;

    /** True while the device is switched on purpose, so the drop of the link is expected. */
    public boolean upgradeFlow = false;
    /**
     * The step that receives replies; a state replaces it before calling the new state's
     * initMethod.
     */
    public UpgradeOTAState otaState;
    public UpdateUIListener updateUI;

    public interface BluetoothOperationListener {
        void reConnectBluetooth();

        void disconnectBluetooth();
    }

    public UpgradeContext(HandleUpgrade handleUpgrade, String filePath) {
        this.handleUpgrade = handleUpgrade;
        this.filePath = filePath;
        // Registers this context so the handler's frame reader delivers replies here.
        handleUpgrade.setUpgradeContext(this);
    }

    public boolean isUpgradeFlow() {
        return upgradeFlow;
    }

    public void setOtaState(UpgradeOTAState otaState) {
        this.otaState = otaState;
    }

    /**
     * Wraps a Kotlin lambda so states can call updateUI with a code and any payload.
     */
    public void setUpdateUI(final Function2<? super Integer, Object, Unit> block) {
        updateUI = new UpdateUIListener() {
            @Override
            public void updateUI(int code, Object any) {
                block.invoke(code, any);
            }
        };
    }

    public void setBluetoothOperationListener(BluetoothOperationListener listener) {
        bluetoothOperationListener = listener;
    }

    /**
     * Both link operations do nothing when no listener is set.
     */
    public void reConnectBluetooth() {
        if (bluetoothOperationListener != null) {
            bluetoothOperationListener.reConnectBluetooth();
        }
    }

    public void disconnectBluetooth() {
        if (bluetoothOperationListener != null) {
            bluetoothOperationListener.disconnectBluetooth();
        }
    }

    /** Reads the image and begins with the can-update inquiry. */
    public void start() {
        try {
            // A failed read reports -100000 and returns before any state is created, so running
            // and otaState stay as they were.
            fileData = Files.readAllBytes(new File(filePath == null ? "" : filePath).toPath());
        } catch (IOException e) {
            Log.e(TAG, "upgrade file " + filePath + ": " + e);
            if (updateUI != null) {
                updateUI.updateUI(-100000, "升级文件读取失败");
            }
            return;
        }
        // The step-time list is static and would otherwise keep the times of an earlier run.
        UpgradeOTAState.upgradePartTimeStr.clear();
        // running is set before the first command goes out so its reply is not dropped.
        startThread();
        // otaState is set before initMethod because initMethod sends the command and its reply is
        // routed to otaState.
        setOtaState(new CanUpdateOTAState());
        otaState.initMethod(this);
    }

    /** Replies are taken again, e.g. after the link came back during a device switch. */
    public void startThread() {
        running = true;
    }

    /** Stops taking replies and marks the current state as exited. */
    public void cancel() {
        // upgradeStatus -1 makes the state's next nextState report -100001 instead of moving on,
        // and cancelling the resend timer stops repeated commands.
        running = false;
        if (otaState != null) {
            otaState.upgradeStatus = -1;
            otaState.reSendListen.reSendCancel();
        }
    }

    public void pause() {
        if (otaState != null) {
            // Only marks the state: a command already sent still gets its reply, but states stop
            // at nextState and SingleOsOTAState stops sending packets.
            otaState.upgradeStatus = -2;
        }
    }

    public void resume() {
        if (otaState != null) {
            otaState.resume();
        }
    }

    public void reStart() {
        // start reads the image again and begins from the can-update inquiry, not from the step
        // that was running.
        cancel();
        start();
    }

    void write(byte[] command) {
        // receiveResponse compares each reply's first byte with this one.
        lastCommand = command[0];
        handleUpgrade.write(UpgradeDeviceMutualMapper.INSTANCE.packagingHeaderAndFooterByWuQi(command));
    }

    void receiveResponse(byte[] data) {
        byte[] response = UpgradeDeviceMutualMapper.INSTANCE.deblockingHeaderAndFooterByWuQi(data);
        // A late reply to an earlier command, e.g. a data reply arriving after verify was sent,
        // fails the command check and is ignored.
        if (!running || otaState == null || response[0] != lastCommand
                || response[1] != WQCustomCommand.COMMAND_TYPE_RESPONSE) {
            return;
        }
        // The timer is stopped before the state acts, since the state may send a new command that
        // starts a new timer.
        otaState.reSendListen.reSendCancel();
        otaState.receiveDeblockingResponse(response);
    }

    private static byte[] command(byte command, byte[] value) {
        return UpgradeDeviceMutualMapper.INSTANCE.attachCommand(command, value);
    }

    private static byte[] int4(long value) {
        // Big-endian low 32 bits: 1025 gives 00 00 04 01; a CRC up to 0xFFFFFFFF fits as well.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private long crc() {
        // CRC-32 over the whole image, computed again on each call.
        CRC32 crc32 = new CRC32();
        crc32.update(fileData);
        return crc32.getValue();
    }

    public int packetCount() {
        // Rounds up: 1025 bytes give (1025 + 511) / 512 = 3 packets, the last holding 1 byte; an
        // empty image gives 0.
        return (fileData.length + PACKET_SIZE - 1) / PACKET_SIZE;
    }

    /** Value: image size and CRC-32, 4 bytes each. */
    public byte[] attachDeviceIfCanUpdate() {
        return command(COMMAND_CAN_UPDATE, ByteUtil.concatAll(int4(fileData.length), int4(crc())));
    }

    public byte[] attachEnterUpgrade() {
        return command(COMMAND_ENTER_UPGRADE, new byte[0]);
    }

    /** Value: the packet's offset in the image (4 bytes), then its bytes. */
    public byte[] attachUpgradeData(int packetIndex) {
        // For index 2 of a 1025-byte image: from 1024, to 1025, so the value is 00 00 04 00
        // followed by one byte.
        int from = packetIndex * PACKET_SIZE;
        int to = Math.min(from + PACKET_SIZE, fileData.length);
        return command(COMMAND_UPGRADE_DATA, ByteUtil.concatAll(int4(from), Arrays.copyOfRange(fileData, from, to)));
    }

    /** Value: CRC-32 of the whole image. */
    public byte[] attachVerifyUpgradeData() {
        return command(COMMAND_VERIFY, int4(crc()));
    }

    public byte[] attachChangeDevice() {
        return command(COMMAND_CHANGE_DEVICE, new byte[0]);
    }

    public byte[] attachDeviceSyncFirmwareStatus() {
        return command(COMMAND_SYNC_STATUS, new byte[0]);
    }

    public byte[] attachRestart() {
        return command(COMMAND_RESTART, new byte[0]);
    }

    public byte[] attachDeviceInformation() {
        return command(UpgradeDeviceMutualMapper.COMMAND_DEVICE_INFORMATION, new byte[0]);
    }

    /** value[0] of a reply, or -1 when the reply has no value. */
    public int tranDeviceStatusResponse(byte[] response) {
        // A reply is [command][type][length, 2 bytes][value], so index 4 is value[0], read
        // unsigned; e.g. 02 02 00 01 00 gives 0.
        return response.length > 4 ? response[4] & 0xFF : -1;
    }

    /** [300, status, text]: status 0 upgrade at once, 3 enter upgrade mode first, other refused. */
    public Object[] tranDeviceIfCanUpdateResponse(byte[] response) {
        // A reply without a value gives null, so callers must check before reading the array.
        int status = tranDeviceStatusResponse(response);
        if (status < 0) {
            return null;
        }
        String text;
        // Status 1 gets its own text; any other unknown status keeps its number in the text.
        switch (status) {
            case 0:
                text = "可以升级";
                break;
            case 3:
                text = "需要进入升级模式";
                break;
            case 1:
                text = "电量不足";
                break;
            default:
                text = "设备拒绝升级 " + status;
        }
        return new Object[]{300, status, text};
    }

    public boolean tranDeviceChangeDeviceResponse(byte[] response) {
        return tranDeviceStatusResponse(response) == 0;
    }

    /** [300, status]: status 0 when both earbuds hold the new image. */
    public Object[] tranDeviceSyncFirmwareStatusResponse(byte[] response) {
        int status = tranDeviceStatusResponse(response);
        return status < 0 ? null : new Object[]{300, status};
    }

    /** value[1] of the verify reply: 1 when the other earbud still has to take the image. */
    public boolean tranVerifyPeerPending(byte[] response) {
        // Index 5 is value[1]; a one-byte value gives false.
        return response.length > 5 && response[5] == 1;
    }
}
