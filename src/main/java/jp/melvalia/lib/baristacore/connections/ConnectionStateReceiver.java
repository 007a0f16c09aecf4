/*
 * Translates Bluetooth adapter, BR/EDR profile and GAIA broadcasts into calls on one Listener
 * supplied at construction. getActionFilter builds the IntentFilter for the actions onReceive
 * understands, and the caller registers and unregisters this receiver with it. onReceive drops
 * intents lacking an action or extras, then offers each intent to the adapter, A2DP, headset and
 * GAIA handlers in that order, stopping at the first that returns true. The A2DP and headset
 * handlers read the shared BREDRConnection from ConnectionHolder on every call and report nothing
 * while it is null.
 */
package jp.melvalia.lib.baristacore.connections;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import jp.melvalia.lib.baristacore.bredr.BREDRConnection;
import jp.melvalia.lib.baristacore.gaia.GAIAConnection;
import jp.melvalia.lib.baristacore.utils.Utils;

/**
 * {@link ConnectionHolder#getBredrConnection()}に関わる各種状態が変化した場合にBroadcastされるIntentを受け取るレシーバクラス
 * リスナーとなるクラスで{@link Context#registerReceiver(android.content.BroadcastReceiver, IntentFilter)}と{@link Context#unregisterReceiver(BroadcastReceiver)}を実行することで状態変化の監視を実施する
 */
public class ConnectionStateReceiver extends BroadcastReceiver {

	/**
	 * {@link #onReceive(Context, Intent)}する{@link Intent}済みのIntentFilter
	 * このクラスの{@link Intent}をフィルタリングする場合は本フィルタを利用する<br>
	 * フィルタリング対象
	 * <ul>
	 *     <li>{@link BluetoothAdapter#ACTION_STATE_CHANGED}</li>
	 *     <li><code>jp.melvalia.barista.ACTION_A2DP_SERVICE</code></li>
	 *     <li><code>jp.melvalia.barista.ACTION_A2DP_CONNECTION</code></li>
	 *     <li><code>jp.melvalia.barista.ACTION_A2DP_AUDIO</code></li>
	 *     <li><code>jp.melvalia.barista.ACTION_HEADSET_SERVICE</code></li>
	 *     <li><code>jp.melvalia.barista.ACTION_HEADSET_CONNECTION</code></li>
	 *     <li><code>jp.melvalia.barista.ACTION_HEADSET_AUDIO</code></li>
	 *     <li><code>jp.melvalia.lib.baristacore.gaia.action.CONNECTION_STATE_CHANGED</code></li>
	 *     <li><code>jp.melvalia.lib.baristacore.gaia.action.SESSION_STATE_CHANGED</code></li>
	 * </ul>
	 * @return このクラスでハンドリングする{@link Intent}のフィルタ
	 */
	public static IntentFilter getActionFilter() {
		// A new filter is built on each call; its actions are the ones the four handlers below
		// compare against.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BREDRConnection.ACTION_A2DP_SERVICE);
		filter.addAction(BREDRConnection.ACTION_A2DP_CONNECTION);
		filter.addAction(BREDRConnection.ACTION_A2DP_AUDIO);
		filter.addAction(BREDRConnection.ACTION_HEADSET_SERVICE);
		filter.addAction(BREDRConnection.ACTION_HEADSET_CONNECTION);
		filter.addAction(BREDRConnection.ACTION_HEADSET_AUDIO);
		filter.addAction(GAIAConnection.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(GAIAConnection.ACTION_SESSION_STATE_CHANGED);
		return filter;
	}

	/**
	 * コンストラクタ
	 * @param listener リスナー
	 */
	public ConnectionStateReceiver(Listener listener) {
		// The listener may be null; each handler checks it before calling, so with a null listener
		// intents are only logged.
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Every handler reads its data from extras, so an intent with no extras is dropped before
		// it is even logged.
		if (action == null || extras == null)
			return;
		Utils.LogDebug(TAG, "onReceive action: " + action);

		// handleStateAction always returns false, so an adapter state intent is also offered to
		// the A2DP, headset and GAIA handlers.
		if (handleStateAction(action, extras))
			return;
		if (handleA2dpAction(action, extras))
			return;
		if (handleHeadsetAction(action, extras))
			return;
		handleGaiaAction(action, extras);
	}

	/**
	 * {@link Intent}が{@link BluetoothAdapter}のものならそのIntentの実装を行う
	 * @param action 処理する{@link Intent}
	 * @param extras Intentに付帯するExtraであるBundle
	 * @return 常に<code>false</code>が返る
	 */
	private boolean handleStateAction(String action, Bundle extras) {
		if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// ERROR is the fallback when the extra is absent, so a missing state reaches the error
			// branch instead of any switch case.
			int state = extras.getInt(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			Utils.LogDebug(TAG, "state: " + state);
			if (state != BluetoothAdapter.ERROR) {
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						Utils.LogDebug(TAG, "Bluetooth off");
						if (mListener != null) {
							mListener.onBluetoothDisabled();
						}
						break;

					case BluetoothAdapter.STATE_ON:
						Utils.LogDebug(TAG, "Bluetooth on");
						if (mListener != null) {
							mListener.onBluetoothEnabled();
						}
						break;

					// Transitional states are only logged; the listener hears just the settled
					// STATE_ON and STATE_OFF.
					case BluetoothAdapter.STATE_TURNING_ON:
						Utils.LogDebug(TAG, "Turning Bluetooth on...");
						break;

					case BluetoothAdapter.STATE_TURNING_OFF:
						Utils.LogDebug(TAG, "Turning Bluetooth off...");
						break;
					default:
						break;
				}
			} else {
				Utils.LogDebug(TAG, "error");
			}
		}

		return false;
	}

	/**
	 * {@link Intent}が{@link BluetoothA2dp}のものならそのIntentの実装を行う
	 * @param action 処理する{@link Intent}
	 * @param extras Intentに付帯するExtraであるBundle
	 * @return A2DPに関わるIntentを処理したなら<code>true</code>が返り,そうでなければ<code>false</code>が返る
	 */
	private boolean handleA2dpAction(String action, Bundle extras) {
		// The connection is fetched on every intent, so A2DP intents that arrive before it is set,
		// or with no listener, return false and fall through to the remaining handlers.
		BREDRConnection bredrConnection = ConnectionHolder.getBredrConnection();
		if (bredrConnection == null) return false;
		if (mListener == null) return false;
		// The device is read before the action is known; the service action ignores it, so a null
		// device only stops the connection and audio actions.
		BluetoothDevice device = extras.getParcelable(BREDRConnection.EXTRA_DEVICE);
		if (action.equals(BREDRConnection.ACTION_A2DP_SERVICE)) {
			BluetoothA2dp a2dp = bredrConnection.getA2dpProfile();
			if (a2dp == null) return false;
			// Bundle.getBoolean yields false for an absent key, so a missing flag is reported as
			// unavailable here, and as disconnected or stopped in the branches below.
			if (extras.getBoolean(BREDRConnection.EXTRA_SERVICE_AVAILABLE)) {
				mListener.onBluetoothAudioAvailable(a2dp);
			} else {
				mListener.onBluetoothAudioUnavailable(a2dp);
			}
		} else if (action.equals(BREDRConnection.ACTION_A2DP_CONNECTION)) {
			if (device == null) return false;
			if (extras.getBoolean(BREDRConnection.EXTRA_CONNECTION_CONNECTED)) {
				mListener.onBluetoothAudioConnected(device);
			} else {
				mListener.onBluetoothAudioDisconnected(device);
			}
		} else if (action.equals(BREDRConnection.ACTION_A2DP_AUDIO)) {
			if (device == null) return false;
			if (extras.getBoolean(BREDRConnection.EXTRA_AUDIO_STREAMED)) {
				mListener.onBluetoothAudioStartPlaying(device);
			} else {
				mListener.onBluetoothAudioStopPlaying(device);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * {@link Intent}が{@link BluetoothHeadset}のものならそのIntentの実装を行う
	 * @param action 処理する{@link Intent}
	 * @param extras Intentに付帯するExtraであるBundle
	 * @return Headsetに関わるIntentを処理したなら<code>true</code>が返り,そうでなければ<code>false</code>が返る
	 */
	private boolean handleHeadsetAction(String action, Bundle extras) {
		// Mirrors the A2DP handler, with the same extra keys and the same null checks on the
		// connection, listener and device; only the action names, the profile getter and the
		// listener methods differ.
		BREDRConnection bredrConnection = ConnectionHolder.getBredrConnection();
		if (bredrConnection == null) return false;
		if (mListener == null) return false;
		BluetoothDevice device = extras.getParcelable(BREDRConnection.EXTRA_DEVICE);
		if (action.equals(BREDRConnection.ACTION_HEADSET_SERVICE)) {
			BluetoothHeadset headset = bredrConnection.getHeadsetProfile();
			if (headset == null) return false;
			if (extras.getBoolean(BREDRConnection.EXTRA_SERVICE_AVAILABLE)) {
				mListener.onBluetoothHeadsetAvailable(headset);
			} else {
				mListener.onBluetoothHeadsetUnavailable(headset);
			}
		} else if (action.equals(BREDRConnection.ACTION_HEADSET_CONNECTION)) {
			if (device == null) return false;
			if (extras.getBoolean(BREDRConnection.EXTRA_CONNECTION_CONNECTED)) {
				mListener.onBluetoothHeadsetConnected(device);
			} else {
				mListener.onBluetoothHeadsetDisconnected(device);
			}
		} else if (action.equals(BREDRConnection.ACTION_HEADSET_AUDIO)) {
			if (device == null) return false;
			if (extras.getBoolean(BREDRConnection.EXTRA_AUDIO_STREAMED)) {
				// The audio-streamed flag is reported to the listener as a headset session opening
				// or closing rather than as playback.
				mListener.onBluetoothHeadsetSessionOpened(device);
			} else {
				mListener.onBluetoothHeadsetSessionClosed(device);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * {@link Intent}がGAIAの接続状態・セッション状態のものならそのIntentの実装を行う
	 * @param action 処理する{@link Intent}
	 * @param extras Intentに付帯するExtraであるBundle
	 * @return GAIAに関わるIntentなら<code>true</code>が返り,そうでなければ<code>false</code>が返る
	 */
	private boolean handleGaiaAction(String action, Bundle extras) {
		// onReceive ignores this result because this handler is the last in the chain; returning
		// true or false changes nothing there.
		if (action.equals(GAIAConnection.ACTION_CONNECTION_STATE_CHANGED)) {
			// getInt returns 0 when the extra is absent; which State that becomes is decided by
			// stateOf.
			int connectionState = extras.getInt(GAIAConnection.EXTRA_CONNECTION_STATE);
			GAIAConnection.State state = GAIAConnection.Companion.stateOf(connectionState);
			Utils.LogDebug(TAG, "ACTION_CONNECTION_STATE_CHANGED: " + (
					state == GAIAConnection.State.CONNECTED ? "CONNECTED" :
							state == GAIAConnection.State.CONNECTING ? "CONNECTING" :
									state == GAIAConnection.State.DISCONNECTED ? "DISCONNECTED" :
											state == GAIAConnection.State.DISCONNECTING ? "DISCONNECTING" :
													"Unknown"
			));
			// Unlike the BR/EDR handlers, the device here is read with the platform
			// BluetoothDevice.EXTRA_DEVICE key.
			BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
			// A connection intent still counts as handled when the device or listener is missing;
			// it is logged but not forwarded.
			if (device == null || mListener == null) return true;
			// CONNECTING, DISCONNECTING and unmatched states are only logged; the listener hears
			// just CONNECTED and DISCONNECTED.
			if (state == GAIAConnection.State.CONNECTED) {
				mListener.onGaiaConnected(device);
			} else if (state == GAIAConnection.State.DISCONNECTED) {
				mListener.onGaiaDisconnected(device);
			}
			return true;
		} else if (action.equals(GAIAConnection.ACTION_SESSION_STATE_CHANGED)) {
			int sessionState = extras.getInt(GAIAConnection.EXTRA_SESSION_STATE);
			Utils.LogDebug(TAG, "ACTION_SESSION_STATE_CHANGED");
			// Only STATE_SESSION_OPENED (1) is forwarded to the listener. Every other session state
			// is logged and then ignored.
			if (sessionState == GAIAConnection.STATE_SESSION_OPENED && mListener != null) {
				// No device is read for session intents, so the listener learns only that a
				// session opened, not on which device.
				mListener.onGaiaSessionOpened();
			}
			return true;
		}

		return false;
	}

	private final static String TAG = "ConnectionStateReceiver";
	/**
	 * Assigned once in the constructor and not reassigned in this class; it may be null.
	 */
	private Listener mListener;

	/**
	 * 状態変化時のPush通知受け取りインタフェース
	 * 当インタフェースを継承することで{@link ConnectionStateReceiver#onReceive(Context, Intent)}した際の状態を通知することができる
	 */
	public interface Listener {
		/**
		 * Fired for STATE_ON only after the adapter has finished turning on; the turning-on state
		 * produces no callback.
		 */
		void onBluetoothEnabled();

		void onBluetoothDisabled();

		/**
		 * The A2DP and headset availability callbacks receive the profile proxy held by
		 * BREDRConnection, not an object taken from the intent.
		 */
		void onBluetoothAudioAvailable(BluetoothA2dp profile);

		void onBluetoothAudioUnavailable(BluetoothA2dp profile);

		void onBluetoothAudioConnected(BluetoothDevice device);

		void onBluetoothAudioDisconnected(BluetoothDevice device);

		void onBluetoothAudioStartPlaying(BluetoothDevice device);

		void onBluetoothAudioStopPlaying(BluetoothDevice device);

		void onBluetoothHeadsetAvailable(BluetoothHeadset profile);

		void onBluetoothHeadsetUnavailable(BluetoothHeadset profile);

		void onBluetoothHeadsetConnected(BluetoothDevice device);

		void onBluetoothHeadsetDisconnected(BluetoothDevice device);

		void onBluetoothHeadsetSessionOpened(BluetoothDevice device);

		void onBluetoothHeadsetSessionClosed(BluetoothDevice device);

		/**
		 * The GAIA connection callbacks receive the device found under
		 * BluetoothDevice.EXTRA_DEVICE, while the BR/EDR device callbacks use
		 * BREDRConnection.EXTRA_DEVICE.
		 */
		void onGaiaConnected(BluetoothDevice device);

		void onGaiaDisconnected(BluetoothDevice device);

		/**
		 * The only callback without arguments, fired just for an opened GAIA session.
		 */
		void onGaiaSessionOpened();
	}
}
