/*
 * An abstract activity base that binds to BaristaService as soon as it is created. Once the binder
 * arrives, it asks the subclass for a Bluetooth device and hands that device to the service. The
 * static connection class reaches the activity only through a weak reference and writes the bound
 * service back into its field. initService runs on each connect and again on every resume while
 * bound, and onDestroy clears the field before unbinding.
 */
package jp.melvalia.lib.baristacore;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import jp.melvalia.lib.baristacore.utils.Utils;

public abstract class BaristaActivity extends AppCompatActivity {

    private static final String TAG = "BaristaServiceActivity";

    // Service
    BaristaService service;
    private final ServiceConnection serviceConnection = new ActivityServiceConnection(this);

    /**
     * Static nested class, so the connection object that the system holds carries no implicit
     * strong reference to the activity.
     */
    private static class ActivityServiceConnection implements ServiceConnection {

        final WeakReference<BaristaActivity> activity;

        ActivityServiceConnection(BaristaActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BaristaActivity _activity = activity.get();
            // The binder is cast only for the component named by BaristaService.serviceClass; for
            // any other component the field keeps its previous value and the null check below
            // decides.
            if (name.getClassName().equals(BaristaService.serviceClass.getName())) {
                BaristaService.LocalBinder binder = (BaristaService.LocalBinder) service;
                _activity.service = binder.getService();
            }
            if (_activity.service != null) {
                // initService runs before the hook, so a subclass's onServiceConnected sees the
                // connect request already made.
                _activity.initService();
                _activity.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (name.getClassName().equals(BaristaService.serviceClass.getName())) {
                BaristaActivity _activity = activity.get();
                _activity.service = null;
                _activity.onServiceDisconnected();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding is asynchronous, so on the first resume the service can still be unbound and
        // connecting is left to onServiceConnected; later resumes reconnect here.
        if (service != null) {
            initService();
        } else {
            Utils.LogDebug(TAG, "BaristaService not bound yet.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding is tied to the field being set, so it is skipped when the connection never
        // arrived or was reported lost.
        if (service != null) {
            service = null;
            unbindService(serviceConnection);
        }
    }

    private void initService() {
        Utils.LogDebug(TAG, "initService");
        BluetoothDevice device = restoreDeviceToConnect();
        connect(device);
    }

    /**
     * The default returns null, which turns connect into a no-op; override it to supply a
     * remembered device.
     */
    protected BluetoothDevice restoreDeviceToConnect() {
        return null;
    }

    /**
     * Silently does nothing for a null device or while no service is bound.
     */
    protected void connect(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        if (service == null) {
            return;
        }

        service.connect(device);
    }

    private boolean startService() {
        // BIND_AUTO_CREATE creates the service if it is not running; onCreate ignores the boolean
        // telling whether the bind was started.
        return bindService(new Intent(this, BaristaService.serviceClass), serviceConnection, BIND_AUTO_CREATE);
    }

    protected void onServiceConnected() {}
    protected void onServiceDisconnected() {}
}
