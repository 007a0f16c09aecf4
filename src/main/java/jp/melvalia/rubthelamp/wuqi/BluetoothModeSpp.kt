/*
 * Adapts the BluetoothSpp singleton to the BluetoothMode contract. write and writeCustom send on
 * the main or custom channel and post WRITE_SUCCESS to sendResultHandler. Before each send, this
 * instance's accept callback is installed on the singleton, and that callback passes non-empty
 * incoming bytes to readFromCommunication or readFromCommunicationCustom. connect resolves the
 * remote to a device and turns the library's connection callbacks into the three lambdas. setUUID
 * picks the UUID pair from UIConstants.uuidVersionValue and the function type.
 */
package jp.melvalia.rubthelamp.wuqi

import android.bluetooth.BluetoothDevice
import android.os.Message
import android.util.Log

import per.zhou.bluespp.BluetoothSpp

class BluetoothModeSpp : BluetoothMode() {

    companion object {
        // Both presenters use this one mode, so the reply callback held by BluetoothSpp serves
        // the main and the custom channel together.
        val shared: BluetoothModeSpp by lazy { BluetoothModeSpp() }
    }

    /**
     * Message what = WRITE_SUCCESS is posted to sendResultHandler after every write, without
     * waiting for a reply.
     */
    override fun write(data: ByteArray) {
        indicateAll()
        BluetoothSpp.getInstance().write(data)
        val message = Message.obtain()
        message.what = WRITE_SUCCESS
        sendResultHandler?.sendMessage(message)
    }

    override fun writeCustom(data: ByteArray) {
        indicateAll()
        BluetoothSpp.getInstance().writeCustom(data)
        val message = Message.obtain()
        message.what = WRITE_SUCCESS
        sendResultHandler?.sendMessage(message)
    }

    /**
     * Assigns the callback only when a different one is installed. After that, any reply on either
     * channel goes to this instance's readers.
     */
    private fun indicateAll() {
        if (BluetoothSpp.getInstance().acceptCallBack != acceptCallBack)
            BluetoothSpp.getInstance().acceptCallBack = acceptCallBack
    }

    /**
     * Zero-length arrays are dropped here, so readers never get an empty read. If a reader is
     * null, the data is discarded.
     */
    private val acceptCallBack = object :
        BluetoothSpp.AcceptCallBack {
        override fun onAccept(data: ByteArray) {
            if (data.isEmpty()) {
                return
            }
            readFromCommunication?.read(data)
        }

        override fun onAcceptCustom(data: ByteArray) {
            if (data.isEmpty()) {
                return
            }
            readFromCommunicationCustom?.read(data)
        }
    }

    override fun connect(
        remote: Any,
        connectSuccess: () -> Unit,
        disConnected: () -> Unit,
        connectedFail: () -> Unit
    ) {
        // A BluetoothDevice is used as is, and a String is taken as a MAC address and resolved
        // through the library. Any other type calls disConnected, not connectedFail, and starts no
        // connection.
        val device: BluetoothDevice = when (remote) {
            is BluetoothDevice -> remote
            is String -> BluetoothSpp.getInstance().attachDeviceFormMac(remote)
            else -> {
                disConnected.invoke()
                return
            }
        }
        BluetoothSpp.getInstance()
            .connectDevice(device, object : BluetoothSpp.ConnectCallBack {
                override fun onConnected(bluetoothDevice: BluetoothDevice?) {
                    connectSuccess.invoke()
                }

                override fun onConnecting(bluetoothDevice: BluetoothDevice?) {
                    Log.d(TAG, " onConnecting ")
                }

                // Disconnect and failure reports are filtered by address, so events for another
                // device, or with a null device, are ignored; onConnected has no such filter.
                override fun onNotConnected(bluetoothDevice: BluetoothDevice?) {
                    if (bluetoothDevice?.address == device.address)
                        disConnected.invoke()
                }

                override fun onConnectFail(bluetoothDevice: BluetoothDevice?) {
                    if (bluetoothDevice?.address == device.address)
                        connectedFail.invoke()
                }

                override fun onStartConnected(bluetoothDevice: BluetoothDevice?) {

                }
            })
    }

    /**
     * remote is ignored; the singleton drops whatever connection it holds.
     */
    override fun disConnect(remote: Any?) {
        BluetoothSpp.getInstance().disConnect()
    }

    override fun reConnect() {
        BluetoothSpp.getInstance().reConnect()
    }

    /**
     * Both UUID arguments always get the same value. With UUID_VERSION_WUQI, for example,
     * FUNCTION_TYPE_DUMP selects 00007035. With UUID_VERSION_2093, DUMP sets nothing, nor does any
     * other version or function type, so the earlier UUID stays in place.
     */
    override fun setUUID(functionType: Int) {
        if (UIConstants.uuidVersionValue == UIConstants.UUID_VERSION_2093) {
            when (functionType) {
                FUNCTION_TYPE_OTA ->
                    BluetoothSpp.getInstance().setUUID(
                        "00007034-0000-1000-8000-00805F9B34FB",
                        "00007034-0000-1000-8000-00805F9B34FB"
                    )
                FUNCTION_TYPE_CLI ->
                    BluetoothSpp.getInstance().setUUID(
                        "00001101-0000-1000-8000-00805F9B34FB",
                        "00001101-0000-1000-8000-00805F9B34FB"
                    )
            }
        } else if (UIConstants.uuidVersionValue == UIConstants.UUID_VERSION_WUQI) {
            when (functionType) {
                FUNCTION_TYPE_OTA ->
                    BluetoothSpp.getInstance().setUUID(
                        "00007034-0000-1000-8000-00805F9B34FB",
                        "00007034-0000-1000-8000-00805F9B34FB"
                    )
                FUNCTION_TYPE_CLI ->
                    BluetoothSpp.getInstance().setUUID(
                        "00007033-0000-1000-8000-00805F9B34FB",
                        "00007033-0000-1000-8000-00805F9B34FB"
                    )
                FUNCTION_TYPE_DUMP ->
                    BluetoothSpp.getInstance().setUUID(
                        "00007035-0000-1000-8000-00805F9B34FB",
                        "00007035-0000-1000-8000-00805F9B34FB"
                    )
            }
        }
    }
}
