/*
 * Manages one host object per Bluetooth address and keeps them in mNameHostMap. connect validates
 * the address, obtains the system Bluetooth manager and adapter, and creates or reuses the host
 * for that address. It then registers the listeners, opens the bus and sets the host's reopen
 * flag. disconnect clears that flag before closing the bus, and the release methods close, release
 * and remove hosts. The other methods look hosts up by address and forward to them. On Android 13
 * and later, connect also requests the LE Audio profile proxy, which arrives asynchronously
 * through the inner listener and backs the LEA queries.
 */
package com.lorvevel.liblinker;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.GeneralHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the class to handle Bluetooth link.
 * You could use the class to establish and close link.
 * It also provide transport layer and link information management.
 */
public class LorvevelLinker {
	final static String TAG = "LorvevelLinker";

	/**
	 * Keyed by the device address string. Entries are added only by connect, and removed only by
	 * releaseResource and releaseAllResource; disconnect leaves the entry in place.
	 */
	private HashMap<String, AbstractHost> mNameHostMap;
	private final Context mCtx;
	/**
	 * Null until the profile service connects, and reset to null when it disconnects, so every use
	 * must allow for null.
	 */
	private BluetoothLeAudio mBluetoothProfileLEA = null;
	private LEAProfileServiceListener mLeaProfileServiceListener;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;

	/**
	 * Serialises connect and disconnect. send and releaseAllResource synchronise on mNameHostMap
	 * instead, and the remaining methods take no lock.
	 */
	private final Object mConnectionLock = new Object();

	private LorvevelLogger gLogger = LorvevelLogger.getInstance();

	/**
	 * Only stores the context and creates the map. The manager, adapter and LE Audio proxy are
	 * obtained later, on the first connect.
	 */
	public LorvevelLinker(Context ctx) {
		gLogger.d(TAG, "variable = Ver:5.0.0.7");
		mCtx = ctx;
		mNameHostMap = new HashMap<>();
	}

	/**
	 * This function is called to establish SPP link.
	 *
	 * @param param      linker's info includes celement. For example,SPP uuid, GATT uuids, etc.
	 * @param listenerMap Host listener
	 * @return Host class. null represent error.
	 */
	public final GeneralHost connect(SppLinkParam param, HashMap<String, HostStateListener> listenerMap) {
		// Both public overloads forward to the private connect and cast its result back to
		// GeneralHost.
		return (GeneralHost) connect((LinkParam) param, listenerMap);
	}

	/**
	 * This function is called to establish GATT link.
	 *
	 * @param param      linker's info includes celement. For example, SPP uuid, GATT uuids, etc.
	 * @param listenerMap Host listener
	 * @return Host class. null represent error.
	 */
	public final GeneralHost connect(GattLinkParam param, HashMap<String, HostStateListener> listenerMap) {
		return (GeneralHost) connect((LinkParam) param, listenerMap);
	}

	/**
	 * Returns null when the address is invalid, when no manager, adapter or device is available,
	 * or when the host for this address is already open. Otherwise it returns the host after its
	 * bus has been asked to open.
	 */
	private GeneralHost connect(LinkParam param, HashMap<String, HostStateListener> listenerMap) {
		gLogger.d(TAG, "function = connect(), variable = bdAddr: " + param.getLinkAddress() + "; linkType: " + param.getLinkType());
		synchronized (mConnectionLock) {

			String address = param.getLinkAddress();

			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				gLogger.e(TAG, "error = not a valid Bluetooth address: " + address);
				return null;
			}

			// For API level 18 and above, get a reference to BluetoothAdapter through
			// BluetoothManager.
			if (mBluetoothManager == null) {
				// The manager is cached after the first successful lookup, but the adapter is
				// fetched again on every call.
				mBluetoothManager = (BluetoothManager) mCtx.getSystemService(Context.BLUETOOTH_SERVICE);
				if (mBluetoothManager == null) {
					gLogger.e(TAG, "error = cannot obtain BluetoothManager.");
					return null;
				}
			}

			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				gLogger.e(TAG,"error = cannot obtain a BluetoothAdapter.");
				return null;
			}

			// check LEA
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (mBluetoothProfileLEA == null) {
					mLeaProfileServiceListener = new LEAProfileServiceListener();
					mBluetoothAdapter.getProfileProxy(mCtx, mLeaProfileServiceListener, BluetoothProfile.LE_AUDIO);
				}
			}

			// retrieve the remote device.
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			if (device == null) {
				gLogger.e(TAG,"error = device not found.");
				return null;
			}

			// A closed host is reused. Its listeners are added to, and its link parameters are
			// replaced by updateLinkParam, so a reconnect can carry a different param.
			AbstractHost host = mNameHostMap.get(address);
			if (host == null) {
				gLogger.d(TAG, "state = create a new host");
				host = new GeneralHost(mCtx, param);
				mNameHostMap.put(address, host);
				gLogger.d(TAG, "mNameHostMap cnt:" + mNameHostMap.entrySet().size());
			} else {
				if (host != null && host.isOpened()) {
					gLogger.d(TAG, ("state = device is already connected: " + address));
					return null;
				}
			}
			// listenerMap must not be null. Every entry is registered on the host under its own
			// key.
			Iterator hostListeners = listenerMap.entrySet().iterator();

			while(hostListeners.hasNext()) {
				Map.Entry hostListener = (Map.Entry)hostListeners.next();
				host.addHostStateListener(
						(String)hostListener.getKey(),
						(HostStateListener)hostListener.getValue()
				);
			}

			host.updateLinkParam(param);
			host.openBus();

			// Safe lookup here, since the host was put into the map above. Disconnect and the
			// release paths set this flag back to false before closing.
			setReopenFlag(address, true);
			return (GeneralHost) host;
		}
	}

	/**
	 * Initial transport with new device address
	 *
	 * @param address  device address
	 * @return boolean indicate the initiate result.
	 */
	public final boolean init(String address) {
		// No lock is taken. The method returns false for an invalid or unknown address, and
		// otherwise returns the host's own init result.
		boolean result = true;

		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			gLogger.e(TAG, "error = not a valid Bluetooth address: " + address);
			return false;
		}

		if (!mNameHostMap.containsKey(address)) {
			gLogger.e(TAG, "error = not a connected device: " + address);
			return false;
		}

		AbstractHost host = mNameHostMap.get(address);
		result = host.init();

		return result;
	}

	/**
	 * This function is called to close HCI SPP, SPP and GATT, including GATT BLE bonding.
	 *
	 * @param address  device address
	 * @return boolean indicate the disconnect result.
	 */
	public final boolean disconnect(String address) {
		synchronized (mConnectionLock){
			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				gLogger.e(TAG, "error = not a valid Bluetooth address: " + address);
				return false;
			}

			if (!mNameHostMap.containsKey(address)) {
				gLogger.e(TAG, "error = not a connected device: " + address);
				return false;
			}

			// The reopen flag is cleared before closeBus runs. The entry remains in the map, so a
			// later connect with the same address reuses this host.
			setReopenFlag(address, false);

			AbstractHost host = mNameHostMap.get(address);

			return host.closeBus();
		}

	}

	/**
	 * This function is called to detect link status.
	 *
	 * @param address  device address
	 * @return boolean indicate the connect status result.
	 */
	public final boolean isConnected(String address) {
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			gLogger.e(TAG, "error = not a valid Bluetooth address: " + address);
			return false;
		}

		if (!mNameHostMap.containsKey(address)) {
			gLogger.e(TAG, "error = not a connected device: " + address);
			return false;
		}

		// Reports the host's open state. An address with no host logs an error and returns false.
		return mNameHostMap.get(address).isOpened();
	}

	/**
	 * This function is called to add link status listener.
	 *
	 * @param address  device address
	 * @return boolean indicate the add result.
	 */
	public final boolean addHostListener(String address, String key, HostStateListener listener) {
		// Works for any host still in the map, including one whose bus is closed.
		AbstractHost host = mNameHostMap.get(address);

		if (host != null) {
			return host.addHostStateListener(key, listener);
		} else {
			gLogger.e(TAG, "error = not a connected device: " + address);
			return false;
		}
	}

	public final boolean removeHostListener(String address, String key) {
		AbstractHost host = mNameHostMap.get(address);

		if (host != null) {
			return host.removeHostStateListener(key);
		} else {
			gLogger.e(TAG, "error = not a connected device: " + address);
			return false;
		}
	}

	public final AbstractHost getHost(String address) {
		// Returns null for an address that connect has never seen or that has been released.
		return mNameHostMap.get(address);
	}

	public final LinkTypeEnum getLinkType(String address) {
		AbstractHost host = mNameHostMap.get(address);
		if (host == null) {
			// With no host for the address, the result is UNKNOWN instead of null.
			return  LinkTypeEnum.UNKNOWN;
		}
		return host.getLinkParam().getLinkType();
	}

	public final Context getContext() {
		return mCtx;
	}

	public final void changeTransport(String address, AbstractTransport.Type linkType) {
		// Does nothing for an unknown address.
		AbstractHost host = mNameHostMap.get(address);
		if (host != null) {
			host.changeTransport(linkType);
		}
	}

	public final boolean send(String address, byte[] data) {
		// Holds the map's monitor, the same one releaseAllResource uses, so a send cannot
		// interleave with a full release.
		synchronized (mNameHostMap) {
			if (!isConnected(address)) {
				return false;
			}
			return getHost(address).send(data);
		}
	}

	/**
	 * This function is called to release all pointer in linker.
	 */
	public final void releaseAllResource() {
		gLogger.d(TAG, "function = releaseAllResource()");

		synchronized (mNameHostMap) {
			// For each host, both listener sets are cleared first. An open host then has its
			// reopen flag cleared before its bus is closed, and the host is released last.
			Iterator<AbstractHost> hosts = mNameHostMap.values().iterator();

			while(hosts.hasNext()) {
				AbstractHost host = null;

				try {
					host = hosts.next();
					if (host == null) {
						gLogger.d(TAG, "state = host is null");
					} else {
						host.clearAllHostDataListener();
						host.clearAllHostStateListener();

						if (host.isOpened()) {
							host.setReopenFlag(false);
							host.closeBus();
						}

						host.releaseResource();
					}
				} catch (Exception e) {
					gLogger.e(e);
				}
			}

			mNameHostMap.clear();
		}
	}
	
	/**
	 * Runs the same steps as releaseAllResource for a single host, without any lock, and then
	 * removes its map entry.
	 */
	public final void releaseResource(String address) {
		gLogger.d(TAG, "function = releaseResource(): " + address);

		AbstractHost host = mNameHostMap.get(address);

		if (host == null) {
			gLogger.d(TAG, "state = host is null");
		} else {
			host.clearAllHostDataListener();
			host.clearAllHostStateListener();

			if (host.isOpened()) {
				host.setReopenFlag(false);
				host.closeBus();
			}

			host.releaseResource();
			mNameHostMap.remove(address);
		}
	}

	/**
	 * Expects the address to be in the map; both callers ensure this before calling.
	 */
	private void setReopenFlag(String address, boolean flag) {
		AbstractHost host = mNameHostMap.get(address);
		host.setReopenFlag(flag);
	}

	public final String[] getLEADeviceAddress() {
		gLogger.d(TAG,"function = getLEADeviceAddress()");

		// Without the connect permission the result is null, the same as when no device is
		// connected.
		if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}

		// Returns null when the proxy has not arrived yet or lists no connected devices.
		if (mBluetoothProfileLEA == null || mBluetoothProfileLEA.getConnectedDevices().size() == 0) {
			gLogger.d(TAG, "warning = getLEADeviceAdddress() return null");
			return null;
		}
		
		String[] addresses = new String[mBluetoothProfileLEA.getConnectedDevices().size()];

		// Each entry is filled from a fresh call to getConnectedDevices using the same index.
		for (int i = 0; i < addresses.length; ++i) {
			addresses[i] = mBluetoothProfileLEA.getConnectedDevices().get(i).getAddress();
		}

		return addresses;
	}

	public boolean isLEAConnected(String address) {
		BluetoothDevice device = null;

		// If the proxy is missing, it is requested again when an adapter is known, and this call
		// returns false. A later call can succeed once the listener has stored the proxy.
		if (mBluetoothProfileLEA == null) {
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.getProfileProxy(mCtx, mLeaProfileServiceListener, BluetoothProfile.LE_AUDIO);
			}
			gLogger.d(TAG, "Error = mBluetoothProfileLEA is null");
			return false;
		}
		device = mBluetoothAdapter.getRemoteDevice(address);
		// The permission is checked after the device lookup and before querying the proxy. If it
		// is not granted, the result is false.
		if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

			return false;
		}
		if (mBluetoothProfileLEA.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
			return true;
		} else {
			gLogger.d(TAG, "Error = LEA is not Connected: " + address);
			return false;
		}
	}

	/**
	 * Receives the asynchronous LE Audio proxy requested in connect and isLEAConnected. It keeps
	 * the proxy only while the profile service stays connected.
	 */
	private class LEAProfileServiceListener implements BluetoothProfile.ServiceListener {
		@Override
		public final void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.LE_AUDIO) {
				// Without the connect permission the proxy is not stored, so the LEA queries keep
				// seeing null.
				if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				mBluetoothProfileLEA = (BluetoothLeAudio) proxy;
				List<BluetoothDevice> devs = mBluetoothProfileLEA.getConnectedDevices();
				int size = devs.size();

				for (int i = 0; i < size; ++i) {
					gLogger.d(TAG, "LEA_ADDR=" + devs.get(i).getAddress());
				}
			}
		}

		@Override
		public final void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.LE_AUDIO) {
				// Clearing the proxy makes the LEA queries return null or false until the service
				// connects again.
				mBluetoothProfileLEA = null;
			}
		}
	}

}
