/*
 * Static helpers that start and stop a Bluetooth LE scan through the Nordic scanner compatibility
 * library, optionally limited to one advertised service.
 */
package jp.melvalia.rubthelamp.galvozo;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleScanManager {
    public static void startScan(UUID serviceId, ScanCallback callback) {
        // Low-latency mode with zero report delay delivers each result as it is found, and with
        // hardware filtering off the library applies the filters itself.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .setUseHardwareFilteringIfSupported(false)
                .build();

        List<ScanFilter> filters = new ArrayList<>();
        // A null service leaves the filter list empty, so every nearby advertiser is reported.
        if (serviceId != null) {
            ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(new ParcelUuid(serviceId))
                    .build();
            filters.add(filter);
        }
        BluetoothLeScannerCompat.getScanner().startScan(filters, settings, callback);
    }

    /**
     * Pass the same callback instance that was given to startScan.
     */
    public static void stopScan(ScanCallback callback) {
        BluetoothLeScannerCompat.getScanner().stopScan(callback);
    }
}
