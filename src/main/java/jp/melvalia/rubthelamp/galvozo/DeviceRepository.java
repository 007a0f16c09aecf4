/*
 * Process-wide holder, created once by prepare, that joins the scanner, the comm manager and
 * LiveData for the UI. Scanning stops when a beacon arrives, and the advertiser is then connected.
 * When the link reports READY it asks for firmware version and battery; on DISCONNECTED it clears
 * the active device. In the constructor each Get request's command byte is tied to a response
 * decoder registered with the comm manager and to a LiveData in values. Any decoded value for that
 * command, asked for or pushed by the device, then lands in that LiveData through onValueReceived.
 */
package jp.melvalia.rubthelamp.galvozo;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvozo.devicemanager.DeviceCommManager;
import com.galvozo.devicemanager.DeviceManagerApi;
import com.galvozo.devicemanager.cmd.Request;
import com.galvozo.devicemanager.cmd.request.GetASMRRequest;
import com.galvozo.devicemanager.cmd.request.GetDevicePowerRequest;
import com.galvozo.devicemanager.cmd.request.GetEqPresetRequest;
import com.galvozo.devicemanager.cmd.request.GetFirmwareVersionRequest;
import com.galvozo.devicemanager.cmd.request.GetGuidanceVolumeRequest;
import com.galvozo.devicemanager.cmd.request.GetMultiPointRequest;
import com.galvozo.devicemanager.cmd.request.GetPromptVolumeRequest;
import com.galvozo.devicemanager.cmd.request.GetSerialNumberRequest;
import com.galvozo.devicemanager.cmd.request.GetSleepModeRequest;
import com.galvozo.devicemanager.cmd.request.GetUiOperationRequest;
import com.galvozo.devicemanager.cmd.request.GetVoicePromptRequest;
import com.galvozo.devicemanager.cmd.request.GetVolumeStepRequest;
import com.galvozo.devicemanager.cmd.response.ByteResponseCallable;
import com.galvozo.devicemanager.cmd.response.BytesResponseCallable;
import com.galvozo.devicemanager.cmd.response.DevicePowerResponseCallable;
import com.galvozo.devicemanager.cmd.response.IntResponseCallable;
import com.galvozo.devicemanager.models.ABDevice;
import com.galvozo.devicemanager.models.DevicePower;
import com.galvozo.devicemanager.models.EarbudsBeacon;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the comm manager and the state of the Galvozo earbuds: finds them by their beacon,
 * connects, reads firmware version and battery once the link is ready, and turns every value the
 * device reports (answers to the Get requests and its own pushes) into LiveData.
 */
public class DeviceRepository implements DeviceCommManager.Listener, ScannerRepository.BeaconListener {

    /**
     * Null until prepare runs.
     */
    private static DeviceRepository sInstance;

    public static void prepare(Context context, DeviceManagerApi api, DeviceCommManager commManager) {
        // Later calls keep the first instance and ignore their arguments; getInstance returns null
        // until this has run.
        if (sInstance == null) {
            sInstance = new DeviceRepository(api, commManager);
        }
    }

    public static DeviceRepository getInstance() {
        return sInstance;
    }

    public static String getConnectionStateName(int state) {
        switch (state) {
            case DeviceCommManager.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case DeviceCommManager.STATE_CONNECTING:
                return "CONNECTING";
            case DeviceCommManager.STATE_CONNECTED:
                return "CONNECTED";
            case DeviceCommManager.STATE_DISCOVERING_SERVICES:
                return "DISCOVERING_SERVICES";
            case DeviceCommManager.STATE_ENABLING_NOTIFICATIONS:
                return "ENABLING_NOTIFICATIONS";
            case DeviceCommManager.STATE_AUTHENTICATING:
                return "AUTHENTICATING";
            case DeviceCommManager.STATE_READY:
                return "READY";
            default:
                // A value that matches none of the seven cases gives UNKNOWN followed by the
                // number, such as UNKNOWN(42).
                return "UNKNOWN(" + state + ")";
        }
    }

    private final DeviceManagerApi api;
    private final DeviceCommManager commManager;
    /**
     * Maps a command byte to the LiveData fed by onValueReceived; filled only in the constructor,
     * through value.
     */
    private final Map<Byte, MutableLiveData<Object>> values = new HashMap<>();

    /**
     * Holds no value until the first state change, so observers get nothing before then.
     */
    private final MutableLiveData<Integer> deviceConnectionState = new MutableLiveData<>();
    private final MutableLiveData<ABDevice> activeDevice = new MutableLiveData<>();
    private final LiveData<DevicePower> devicePower;
    private final LiveData<Integer> deviceFirmwareVersion;
    private final LiveData<byte[]> serialNumber;
    private final LiveData<Byte> volumeStepPattern;
    private final LiveData<Byte> asmrMode;
    private final LiveData<Byte> voicePrompt;
    private final LiveData<Byte> uiOperation;
    private final LiveData<byte[]> sleepMode;
    private final LiveData<Byte> promptVolume;
    private final LiveData<Byte> eqPreset;
    private final LiveData<Byte> guidanceVolume;
    private final LiveData<Byte> multiPointMode;

    private DeviceRepository(DeviceManagerApi api, DeviceCommManager commManager) {
        this.api = api;
        this.commManager = commManager;
        devicePower = value(new GetDevicePowerRequest(), DevicePowerResponseCallable.class);
        deviceFirmwareVersion = value(new GetFirmwareVersionRequest(), IntResponseCallable.class);
        serialNumber = value(new GetSerialNumberRequest(), BytesResponseCallable.class);
        volumeStepPattern = value(new GetVolumeStepRequest(), ByteResponseCallable.class);
        asmrMode = value(new GetASMRRequest(), ByteResponseCallable.class);
        voicePrompt = value(new GetVoicePromptRequest(), ByteResponseCallable.class);
        uiOperation = value(new GetUiOperationRequest(), ByteResponseCallable.class);
        sleepMode = value(new GetSleepModeRequest(), BytesResponseCallable.class);
        promptVolume = value(new GetPromptVolumeRequest(), ByteResponseCallable.class);
        eqPreset = value(new GetEqPresetRequest(), ByteResponseCallable.class);
        guidanceVolume = value(new GetGuidanceVolumeRequest(), ByteResponseCallable.class);
        multiPointMode = value(new GetMultiPointRequest(), ByteResponseCallable.class);
        // Registered last, so every command already has its LiveData before the first callback can
        // arrive.
        commManager.addListener(this);
    }

    /** The LiveData that takes the values the device reports under the command of this Get. */
    @SuppressWarnings("unchecked")
    private <T> LiveData<T> value(Request get, Class<? extends DeviceCommManager.ResponseCallable> callable) {
        MutableLiveData<Object> data = new MutableLiveData<>();
        // A second Get with the same command would replace the first LiveData here, leaving the
        // earlier one never updated.
        values.put(get.getCommand(), data);
        // The comm manager decodes answers for this command with the given callable class. T must
        // match the type that class yields, since the cast below is unchecked and a mismatch shows
        // only when an observer reads the value.
        commManager.registerResponseCallable(get.getCommand(), callable);
        return (LiveData<T>) (LiveData<?>) data;
    }

    public Context getContext() {
        return api.getContext();
    }

    public DeviceCommManager getDeviceCommManager() {
        return commManager;
    }

    /** Looks for the earbuds' beacon, unless a link is already up or on its way. */
    public void startScan() {
        if (commManager.getConnectionState() == DeviceCommManager.STATE_DISCONNECTED) {
            ScannerRepository.getInstance().startScan(this);
        }
    }

    public void stopScan() {
        ScannerRepository.getInstance().stopScan();
    }

    public boolean isScanning() {
        return ScannerRepository.getInstance().isScanning();
    }

    public void disconnect() {
        // The scan stops first, so a beacon found meanwhile cannot start a new connect after the
        // disconnect.
        stopScan();
        commManager.disconnect();
    }

    @Override
    public void onBeaconFound(BluetoothDevice advertiser, EarbudsBeacon beacon) {
        // Stopping first also clears the scanner's listener, so further results of this scan do
        // not start a second connect.
        stopScan();
        // The active device is built from the Bluetooth address carried in the beacon, while the
        // GATT link goes to the advertiser that sent it.
        activeDevice.setValue(new ABDevice(api.getRemoteDevice(beacon.getBtAddress()), beacon));
        commManager.connect(api, advertiser);
    }

    @Override
    public void onConnectionStateChanged(int state) {
        // LiveData.setValue works only on the main thread, so the comm manager must call this, and
        // onValueReceived, there.
        deviceConnectionState.setValue(state);
        if (state == DeviceCommManager.STATE_READY) {
            // The answers come back through onValueReceived into deviceFirmwareVersion and
            // devicePower, both registered in the constructor.
            commManager.sendRequest(new GetFirmwareVersionRequest());
            commManager.sendRequest(new GetDevicePowerRequest());
        } else if (state == DeviceCommManager.STATE_DISCONNECTED) {
            // Observers see null for the active device whenever the link is down.
            activeDevice.setValue(null);
        }
    }

    @Override
    public void onValueReceived(byte command, Object value) {
        // Commands with no registered LiveData are dropped without notice.
        MutableLiveData<Object> data = values.get(command);
        if (data != null) {
            data.setValue(value);
        }
    }

    public LiveData<Integer> getDeviceConnectionState() {
        return deviceConnectionState;
    }

    public LiveData<ABDevice> getActiveDevice() {
        return activeDevice;
    }

    public LiveData<DevicePower> getDevicePower() {
        return devicePower;
    }

    public LiveData<Integer> getDeviceFirmwareVersion() {
        return deviceFirmwareVersion;
    }

    public LiveData<byte[]> getSerialNumber() {
        return serialNumber;
    }

    public LiveData<Byte> getVolumeStepPattern() {
        return volumeStepPattern;
    }

    public LiveData<Byte> getAsmrMode() {
        return asmrMode;
    }

    public LiveData<Byte> getVoicePrompt() {
        return voicePrompt;
    }

    public LiveData<Byte> getUiOperation() {
        return uiOperation;
    }

    public LiveData<byte[]> getSleepMode() {
        return sleepMode;
    }

    public LiveData<Byte> getPromptVolume() {
        return promptVolume;
    }

    public LiveData<Byte> getEqPreset() {
        return eqPreset;
    }

    public LiveData<Byte> getGuidanceVolume() {
        return guidanceVolume;
    }

    public LiveData<Byte> getMultiPointMode() {
        return multiPointMode;
    }
}
