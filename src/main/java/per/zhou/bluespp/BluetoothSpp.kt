/*
 * A process-wide singleton that wraps the Android Bluetooth adapter for serial (SPP) links. It
 * runs device discovery through a broadcast receiver, opens each connection through two chat
 * services side by side, and turns their Handler messages into calls on caller-supplied callbacks.
 * initSpp must run first: it stores the Application that registerBroadcast needs and creates the
 * services, and until then connect and write calls reach no service. Scan results gather in a set
 * that is emptied at each discovery start. The last device passed to connectDevice is kept so
 * reConnect can build the services again and dial it.
 */
package per.zhou.bluespp

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.util.Log

class BluetoothSpp {
    companion object {

        /**
         * Created on the first getInstance call and reused from then on, so every caller shares
         * the same callbacks, services and device set.
         */
        private var bluetoothSpp: BluetoothSpp? = null
        private fun getBluetoothSpp(): BluetoothSpp? {
            if (bluetoothSpp == null) {
                bluetoothSpp = BluetoothSpp()
            }
            return bluetoothSpp
        }

        @JvmStatic
        fun getInstance(): BluetoothSpp = getBluetoothSpp()!!
    }

   private var context: Application? = null

   private var sppDevice: BluetoothDevice? = null

   private var bluetoothChatService: BluetoothChatService? = null
   private var bluetoothChatServiceCustom: BluetoothChatServiceCustom? = null

   private var scanCallBack: ScanCallBack? = null
   private var connectCallBack: ConnectCallBack? = null
   var acceptCallBack: AcceptCallBack? = null

   private val TAG: String = this::class.java.name
   /**
    * Keeps each discovery run free of duplicates, because BluetoothDevice equality compares
    * hardware addresses.
    */
   private val blueDevicesSet: MutableSet<BluetoothDevice> by lazy {
      mutableSetOf<BluetoothDevice>()
   }
   private val bluetoothAdapter= BluetoothAdapter.getDefaultAdapter()
   // what: 1 state change, 2 read, 3 write, 4 device name, 5 toast
   // arg1: 0 none, 1 listen, 2 connecting, 3 connected, 4 connect failed
   private var mHandler: Handler =
      Handler(
         Handler.Callback { msg ->
            var result=true
            // Only state changes and reads reach callbacks; the other message kinds are only
            // logged.
            when (msg.what) {
               SppChatService.MESSAGE_STATE_CHANGE -> {
                  when (msg.arg1) {
                     SppChatService.STATE_CONNECTED -> {
                        Log.e(TAG, "STATE_CONNECTED")
                        // Reports sppDevice, the last device given to connectDevice, not a device
                        // carried in the message.
                        connectCallBack?.onConnected(sppDevice)
                     }
                     SppChatService.STATE_CONNECTING -> {
                        Log.e(TAG, "STATE_CONNECTING")
                        connectCallBack?.onConnecting(sppDevice)
                     }
                     SppChatService.STATE_LISTEN -> {
                        Log.e(TAG, "STATE_LISTEN" + msg.arg1 + "  BluetoothChatService " + bluetoothChatService)
                     }
                     SppChatService.STATE_NONE -> {
                        Log.e(TAG, "STATE_NONE " + msg.arg1 + "  BluetoothChatService " + bluetoothChatService)
                     }
                     SppChatService.STATE_CONNECT_FAILED -> {
                        Log.e(TAG, "STATE_CONNECTED_FAIL " + bluetoothChatService)
                        connectCallBack?.onConnectFail(sppDevice)
                     }
                  }
               }
               SppChatService.MESSAGE_WRITE -> {
                  val writeBuf = msg.obj as ByteArray
               }
               SppChatService.MESSAGE_READ -> {
                  // Incoming bytes travel in the message bundle under the key "BTdata"; a message
                  // without that entry is dropped without a callback.
                  val readBuf = msg.data.getByteArray("BTdata")
                  readBuf?.let { acceptCallBack?.onAccept(it) }
               }

               SppChatService.MESSAGE_DEVICE_NAME -> {
                  Log.e(TAG, "MESSAGE_DEVICE_NAME " + msg.data.getString("device_name"))
               }

               SppChatService.MESSAGE_TOAST -> {
                  Log.e(TAG, "MESSAGE_TOAST " + msg.data.getString("toast"))
               }
            }
            result
         }
      )
   /**
    * Handles the same message kinds as mHandler, but hands received bytes to onAcceptCustom. One
    * AcceptCallBack can therefore tell which service the data came from.
    */
   private var customServiceHandler: Handler =Handler(
      Handler.Callback { msg ->
         var result=true
         when (msg.what) {
            SppChatService.MESSAGE_STATE_CHANGE -> {
               when (msg.arg1) {
                  SppChatService.STATE_CONNECTED -> {
                     Log.e(TAG, "STATE_CONNECTED")
                     connectCallBack?.onConnected(sppDevice)
                  }
                  SppChatService.STATE_CONNECTING -> {
                     Log.e(TAG, "STATE_CONNECTING")
                     connectCallBack?.onConnecting(sppDevice)
                  }
                  SppChatService.STATE_LISTEN -> {
                     Log.e(TAG, "STATE_LISTEN" + msg.arg1 + "  BluetoothChatService " + bluetoothChatServiceCustom)
                  }
                  SppChatService.STATE_NONE -> {
                     Log.e(TAG, "STATE_NONE " + msg.arg1 + "  BluetoothChatService " + bluetoothChatServiceCustom)
                  }
                  SppChatService.STATE_CONNECT_FAILED -> {
                     Log.e(TAG, "STATE_CONNECTED_FAIL " + bluetoothChatServiceCustom)
                     connectCallBack?.onConnectFail(sppDevice)
                  }
               }
            }
            SppChatService.MESSAGE_WRITE -> {
               val writeBuf = msg.obj as ByteArray
            }
            SppChatService.MESSAGE_READ -> {
               val readBuf = msg.data.getByteArray("BTdata")
               readBuf?.let { acceptCallBack?.onAcceptCustom(it) }
            }

            SppChatService.MESSAGE_DEVICE_NAME -> {
               Log.e(TAG, "MESSAGE_DEVICE_NAME " + msg.data.getString("device_name"))
            }

            SppChatService.MESSAGE_TOAST -> {
               Log.e(TAG, "MESSAGE_TOAST " + msg.data.getString("toast"))
            }
         }
         result
      }
   )

   /**
    * Gives both services the standard Serial Port Profile UUID for secure and insecure sockets.
    * The UUIDs are set through each class's static setters, not on the instances just built.
    */
   fun initSpp(context: Application) {
      this.context= context
      bluetoothChatService = BluetoothChatService(mHandler)
      BluetoothChatService.setInsecureUuid("00001101-0000-1000-8000-00805F9B34FB")
      BluetoothChatService.setSecureUuid("00001101-0000-1000-8000-00805F9B34FB")
      bluetoothChatServiceCustom = BluetoothChatServiceCustom(customServiceHandler)
      BluetoothChatServiceCustom.setInsecureUuid("00001101-0000-1000-8000-00805F9B34FB")
      BluetoothChatServiceCustom.setSecureUuid("00001101-0000-1000-8000-00805F9B34FB")
   }

   /**
    * This overload builds only the standard service, and setUUID only changes its UUIDs. On a
    * first call the custom service stays null, so connect and writeCustom skip it.
    */
   fun initSpp(context: Application, secureUuid:String, insecureUuid:String) {
      this.context= context
      bluetoothChatService = BluetoothChatService(mHandler)

      setUUID(secureUuid, insecureUuid)
   }
   fun setUUID(secureUuid:String, insecureUuid:String) {
      BluetoothChatService.setInsecureUuid(insecureUuid)
      BluetoothChatService.setSecureUuid(secureUuid)
   }
   /**
    * Needs initSpp to have run, because a null context lets the safe call skip registration
    * without any error. On API 33 and up the receiver is registered with an explicit exported
    * flag.
    */
   fun registerBroadcast() {
      val filter= IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
      filter.addAction(BluetoothDevice.ACTION_FOUND)
      filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
      filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
 filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
      if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
         context?.registerReceiver(btDiscoveryReceiver, filter, Context.RECEIVER_EXPORTED)
      }else{
         context?.registerReceiver(btDiscoveryReceiver, filter)
      }

   }
   /**
    * 蓝牙状态广播接收处理
    */
   private val btDiscoveryReceiver =object : BroadcastReceiver() {

      override fun onReceive(context: Context, intent:Intent?) {

         when (intent?.action) {
            BluetoothDevice.ACTION_FOUND -> {
               // Returns early when the broadcast carries no device.
               val device:BluetoothDevice = (intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice?)?:return
               var rssi:Short?=null
               // rssi stays null when the intent has no extras. The device is then still added to
               // the set but never reported.
               intent.extras?.run {  rssi = getShort( BluetoothDevice.EXTRA_RSSI) }
            // The size check detects a first sighting. With 3 devices stored, a new one raises the
            // size to 4 and the callback fires; a repeat keeps it at 3, so each device is reported
            // at most once per run.
            val sizeBefore = blueDevicesSet.size
            blueDevicesSet.add(device)
               if (sizeBefore<blueDevicesSet.size) {
                   if (rssi!=null) {
                       scanCallBack?.onScanningFindDevice(device, rssi!!)
                   }

               }

            }
            // Fires for any device whose link drops, not only sppDevice. Both services are forced
            // to STATE_NONE directly, so their handlers never send the matching state message.
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
               val device = (intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice?)?:return

               Log.e("ACTION_ACL_DISCONNECTED", " 蓝牙断开 " + device.address)
               connectCallBack?.onNotConnected(device)
               bluetoothChatServiceCustom?.setState(SppChatService.STATE_NONE)
               bluetoothChatService?.setState(SppChatService.STATE_NONE)
               Log.e(TAG," bluetoothChatService?.state ${bluetoothChatService?.state} 但是不通知bluetoothChatService修改UI")

            }
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
               val state = intent.getIntExtra(
                  BluetoothAdapter.EXTRA_STATE,
                  -1
               )

              }
            BluetoothDevice.ACTION_PAIRING_REQUEST ->{
             val device = (intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice?)?:return
             Log.e("BluetoothSpp", " ACTION_PAIRING_REQUEST " + device.address)
            }
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {

               // Emptying here limits onScanFinished to devices seen in the current run.
               blueDevicesSet.clear()
               scanCallBack?.onScanStarted()
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {

               // toList hands the callback a copy, so a later clear does not change the list it
               // received.
               scanCallBack?.onScanFinished(blueDevicesSet.toList())
            }

         }
      }
   }
   /**
    * A missing adapter makes the comparison null rather than false, so enable is never called on
    * it.
    */
   fun startBluetooth() {
      if (bluetoothAdapter?.isEnabled==false) {
         bluetoothAdapter.enable()
      }
   }
   fun scanDevice( back: ScanCallBack? =null) {

      scanCallBack =back
      // With the adapter off, the callback is stored but no discovery starts and no scan callback
      // ever fires.
      if (bluetoothAdapter?.isEnabled == false) {
         //not enable
      } else {
      // Any discovery already running is cancelled first, so the new run starts fresh and the
      // receiver clears the set again.
      cancelScan()   
      bluetoothAdapter?.startDiscovery()

      }
   }
   fun cancelScan() {
      if (bluetoothAdapter?.isDiscovering == true) {
         bluetoothAdapter.cancelDiscovery()
      }
   }

   fun disConnect() {
      Log.e(TAG, " disConnect ")
      bluetoothChatService?.stop()
      bluetoothChatServiceCustom?.stop()

   }
   /**
    * Builds fresh service objects wired to the same handlers, then dials the remembered device by
    * address. A connectDevice call must have come first, or sppDevice is null and the assertion
    * throws.
    */
   fun reConnect() {
           Log.d(TAG, " reConnect ")
           bluetoothChatService = BluetoothChatService(mHandler)
      bluetoothChatServiceCustom = BluetoothChatServiceCustom(customServiceHandler)
      connectDevice(sppDevice!!.address, connectCallBack)
   }
   /**
    * Scanning is cancelled before connecting. Both services then dial the same device, so one
    * connect attempt can deliver onConnecting and onConnected once from each handler.
    */
   fun connectDevice(device: BluetoothDevice, connectCallBack: ConnectCallBack? =null) {

       cancelScan()
         this.connectCallBack = connectCallBack

         sppDevice = device

         bluetoothChatService?.connect(device, true)
      bluetoothChatServiceCustom?.connect(device, true)
   }
   /**
    * Unlike the device overload, this one leaves any running discovery alone. getRemoteDevice
    * throws IllegalArgumentException for a malformed MAC address.
    */
   fun connectDevice(address: String, connectCallBack: ConnectCallBack? =null) {
      this.connectCallBack = connectCallBack

      sppDevice = bluetoothAdapter.getRemoteDevice(address)

      bluetoothChatService?.connect(sppDevice, true)
      bluetoothChatServiceCustom?.connect(sppDevice, true)
   }
   /**
    * Builds a device object from the address without checking that the device is in range or
    * paired.
    */
   fun attachDeviceFormMac(address: String): BluetoothDevice {
      return bluetoothAdapter.getRemoteDevice(address)

   }
   /**
    * Sends only through the standard service and logs the whole payload; use writeCustom for the
    * custom service.
    */
   fun write(out: ByteArray) {
      Log.d(TAG, "write " + out.contentToString())
      bluetoothChatService?.write(out)
   }
   fun writeCustom(out: ByteArray) {
      Log.d(TAG, "write custom " + out.contentToString())
      bluetoothChatServiceCustom?.write(out)
   }

   /**
    * Calls arrive in this order: onScanStarted when discovery begins, onScanningFindDevice once
    * per newly seen device that has an RSSI, then onScanFinished with every device gathered,
    * including any without an RSSI.
    */
   interface ScanCallBack {
        fun onScanningFindDevice(findDevice: BluetoothDevice, rssi:Short)

        fun onScanFinished(findDevices: List<BluetoothDevice>)
        fun onScanStarted()
   }

   interface AcceptCallBack {
      fun onAccept(data: ByteArray)
      fun onAcceptCustom(data: ByteArray)
   }

   /**
    * onConnecting, onConnected and onConnectFail come from the service handlers; onNotConnected
    * comes from the link-drop broadcast and carries the device that dropped.
    */
   interface ConnectCallBack {
      fun onStartConnected(bluetoothDevice: BluetoothDevice?)
      fun onConnecting(bluetoothDevice: BluetoothDevice?)
      fun onConnectFail(bluetoothDevice: BluetoothDevice?)
      fun onConnected(bluetoothDevice: BluetoothDevice?)
      fun onNotConnected(bluetoothDevice: BluetoothDevice?)
   }
}
