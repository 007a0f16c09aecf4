/*
 * An abstract application base that binds to BaristaService once per process and keeps the bound
 * instance in a protected field for subclasses. It mirrors the activity base: a static connection
 * class reaches the application through a weak reference, sets or clears the field by component
 * class name, and then calls the overridable hooks. Here initService only logs, so starting a
 * device connection is left to subclasses through connect.
 */
package jp.melvalia.lib.baristacore;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import jp.melvalia.lib.baristacore.utils.Utils;

public abstract class BaristaApplication extends Application {

    private static final String TAG = "BaristaApplication";

    // Service
    protected BaristaService service;
    private final ServiceConnection serviceConnection = new ApplicationServiceConnection(this);

    private static class ApplicationServiceConnection implements ServiceConnection {

        final WeakReference<BaristaApplication> app;

        ApplicationServiceConnection(BaristaApplication application) {
            this.app = new WeakReference<>(application);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BaristaApplication _app = app.get();
            // The binder is cast only when the connected component is BaristaService.serviceClass.
            if (name.getClassName().equals(BaristaService.serviceClass.getName())) {
                BaristaService.LocalBinder binder = (BaristaService.LocalBinder) service;
                _app.service = binder.getService();
            }
            if (_app.service != null) {
                _app.initService();
                _app.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (name.getClassName().equals(BaristaService.serviceClass.getName())) {
                BaristaApplication _app = app.get();
                _app.service = null;
                _app.onServiceDisconnected();
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, BaristaService.serviceClass), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        // The bound service is told to disconnect before the framework teardown runs.
        service.disconnect();
        super.onTerminate();
    }

    private void initService() {
        Utils.LogDebug(TAG, "initService");
    }

    /**
     * Subclasses must implement this, but this class never calls it; a subclass can pass its
     * result to connect.
     */
    protected abstract BluetoothDevice restoreDeviceToConnect();

    /**
     * No-op for a null device or while no service is bound.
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

    protected void onServiceConnected() {}
    protected void onServiceDisconnected() {}
}
