/*
 * Drives a firmware-over-the-air update: it reads the firmware image, hands it to an OtaManager,
 * carries that manager's requests over the device's DeviceCommManager and forwards its progress
 * events to one ServiceListener. prepare makes a single shared instance and releaseInstance drops
 * it. Calls must go setListener, then initialize, then startUpdate, because initialize creates the
 * manager and registers the OTA message codes. Finishing and any error both call deinitialize,
 * which undoes that work, so a later update needs initialize again.
 */
package jp.melvalia.rubthelamp.galvozo;

import android.util.Log;

import com.galvozo.devicemanager.DeviceCommManager;
import com.galvozo.devicemanager.cmd.Request;
import com.galvozo.fota.OtaManager;
import com.galvozo.fota.cmd.notification.OtaStateNotificationCallable;
import com.galvozo.fota.cmd.response.OtaInfoResponseCallable;
import com.galvozo.utils.FileUtils;
import com.galvozo.utils.HexUtils;

public class OtaService implements OtaManager.RequestDelegate, OtaManager.EventListener {

    private final String TAG = "OtaService";

    /**
     * Offset of the four checksum bytes in the firmware image; startUpdate only logs them.
     */
    public static final int OTA_FILE_CHECKSUM_POSITION = 56;

    private static OtaService sInstance = null;
    /**
     * Creates the instance once and later calls keep it; getInstance returns null until this runs,
     * and again after releaseInstance.
     */
    public static void prepare() {
        if(sInstance == null) {
            sInstance = new OtaService();
        }
    }
    public static void releaseInstance() {
        if(sInstance != null) {
            sInstance = null;
        }
    }
    public static OtaService getInstance() {
        return sInstance;
    }

    private OtaManager otaManager;
    private DeviceCommManager commManager;
    private ServiceListener mListener;

    void setListener(ServiceListener listener) {
        mListener = listener;
    }

    void initialize() {
        otaManager = new OtaManager(this, this);
        commManager = DeviceRepository.getInstance().getDeviceCommManager();

        // Notifications with code 0xA3 are routed to the manager, and responses with code 0xA0 are
        // parsed by the info response class; deinitialize unregisters the same two codes.
        commManager.registerNotificationCallback((byte) 0xA3, OtaStateNotificationCallable.class, otaManager);
        commManager.registerResponseCallable((byte) 0xA0, OtaInfoResponseCallable.class);
    }

    void deinitialize() {
        commManager.unregisterResponseCallable((byte) 0xA0);
        commManager.unregisterNotificationCallback((byte) 0xA3);

        if (otaManager != null) {
            otaManager.reset();
            otaManager = null;
        }
    }

    void startUpdate(String path) {
        byte[] currentFileData;
        // A read failure logs, tells the listener and returns, so no update starts. Firmware in
        // the app's assets comes as file:///android_asset/<key> and is read from the assets.
        try {
            currentFileData = path.startsWith(FileUtils.ANDROID_ASSET_URI) ? FileUtils.readAsset(DeviceRepository.getInstance().getContext(), path) : FileUtils.readFile(path);
            otaManager.setOtaData(currentFileData);
        } catch (Exception e) {
            Log.d(TAG, "readOtaFile error: " + e);
            onOtaError(OtaManager.ERROR_FILE);
            return;
        }

        // Files shorter than 60 bytes skip this log. Otherwise bytes 56 to 59 are printed in
        // reverse order, so stored bytes 01 02 03 04 show as 04030201.
        if(currentFileData.length >= OTA_FILE_CHECKSUM_POSITION + 4) {
            byte[] checksumBytes = new byte[]{ currentFileData[OTA_FILE_CHECKSUM_POSITION + 3], currentFileData[OTA_FILE_CHECKSUM_POSITION + 2], currentFileData[OTA_FILE_CHECKSUM_POSITION + 1], currentFileData[OTA_FILE_CHECKSUM_POSITION]};
            Log.d(TAG, "Current File Checksum： " + HexUtils.bytesToHex(checksumBytes));
        }

        otaManager.setFirmwareVersion(0xFFFFFFFF);
        otaManager.prepareToUpdate();
    }

    /**
     * Stops a running update. The UI hears of it as of a failure, and the session ends the same
     * way.
     */
    void abort() {
        if (otaManager != null) {
            onOtaError(OtaManager.ERROR_ABORTED);
        }
    }

    @Override
    public void sendRequest(Request request) {
        // The manager's requests, with or without a callback, pass straight to the device link.
        commManager.sendRequest(request);
    }

    @Override
    public void sendRequest(Request request, DeviceCommManager.RequestCallback callback) {
        commManager.sendRequest(request, callback);
    }

    @Override
    public void onOtaAllowUpdate(boolean allow) {
        Log.d(TAG, "onOtaAllowUpdate: " + allow);
        if (allow) {
            // The packet size is taken from the link's maximum payload before sending starts; if
            // the manager is not ready, nothing starts here.
            otaManager.setPacketSize(commManager.getMaxPayloadSize());
            if (otaManager.isReadyToUpdate()) {
                otaManager.startOTA();
            }
        } else {
            onOtaError(OtaManager.ERROR_NOT_ALLOWED);
        }
    }

    @Override
    public void onOtaStart() {
        Log.d(TAG, "onOtaStart");
        mListener.onOtaStart();
    }

    @Override
    public void onOtaProgress(int progress) {
        Log.d(TAG, "onOtaProgress");
        mListener.onOtaProgress(progress);
    }

    @Override
    public void onOtaFinish() {
        Log.d(TAG, "onOtaFinish");
        mListener.onOtaFinish();

        // Ending the session unregisters the OTA codes and discards the manager, so a later abort
        // does nothing.
        deinitialize();
    }

    @Override
    public void onOtaPause() {
        Log.d(TAG, "onOtaPause");
        mListener.onOtaPause();
    }

    @Override
    public void onOtaContinue() {
        Log.d(TAG, "onOtaContinue");
        mListener.onOtaContinue();
    }

    @Override
    public void onOtaError(int errorCode) {
        Log.d(TAG, "onOtaError: " + errorCode);
        mListener.onOtaError(errorCode);
        deinitialize();
    }

    interface ServiceListener {
        void onOtaStart();
        void onOtaProgress(int progress);
        void onOtaFinish();
        void onOtaPause();
        void onOtaContinue();
        void onOtaError(int errorCode);
    }
}
