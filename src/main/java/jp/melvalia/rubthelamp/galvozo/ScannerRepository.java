/*
 * Process-wide scanner, created once by prepare, that runs one BLE scan filtered on the broadcast
 * service. It forwards each result whose manufacturer data parses as a beacon of an accepted brand
 * to the current listener. Results keep arriving until stopScan, so the listener may be called
 * more than once for the same device.
 */
package jp.melvalia.rubthelamp.galvozo;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.galvozo.devicemanager.DeviceManagerApi;
import com.galvozo.devicemanager.models.DeviceBeaconV3;
import com.galvozo.devicemanager.models.EarbudsBeacon;

import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Scans for the earbuds' beacon: advertisements of the broadcast service that carry the
 * manufacturer data of a known brand.
 */
public class ScannerRepository {

    public interface BeaconListener {
        /** advertiser is the device that sent the beacon, the one to open the control link to. */
        void onBeaconFound(BluetoothDevice advertiser, EarbudsBeacon beacon);
    }

    private static ScannerRepository sInstance;

    public static void prepare(Context context, DeviceManagerApi api) {
        if (sInstance == null) {
            sInstance = new ScannerRepository();
        }
    }

    public static ScannerRepository getInstance() {
        return sInstance;
    }

    private boolean scanning;
    private BeaconListener listener;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            EarbudsBeacon beacon = parseBeacon(result);
            if (beacon != null && listener != null) {
                listener.onBeaconFound(result.getDevice(), beacon);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Marking the scan stopped lets the next startScan start a fresh one.
            scanning = false;
        }
    };

    public void startScan(BeaconListener listener) {
        // Replaced even when a scan is already running, so the latest caller gets the results.
        this.listener = listener;
        if (!scanning) {
            scanning = true;
            BleScanManager.startScan(UUID.fromString(BuildConfig.BROADCAST_SERVICE_UUID), scanCallback);
        }
    }

    public void stopScan() {
        // Cleared first, so results that arrive after stopping reach no one.
        listener = null;
        if (scanning) {
            scanning = false;
            BleScanManager.stopScan(scanCallback);
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    private static EarbudsBeacon parseBeacon(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(BuildConfig.MANUFACTURER_ID);
        // No scan record, no data for the manufacturer id, or data shorter than the V3 beacon
        // length all mean no beacon.
        if (data == null || data.length < DeviceBeaconV3.BEACON_DATA_LENGTH) {
            return null;
        }
        EarbudsBeacon beacon = new DeviceBeaconV3(data);
        // Only the two configured brands are accepted; beacons of any other brand are ignored.
        if (beacon.getBrandId() != BuildConfig.ZE_BRAND_ID && beacon.getBrandId() != BuildConfig.KDT_BRAND_ID) {
            return null;
        }
        return beacon;
    }
}
