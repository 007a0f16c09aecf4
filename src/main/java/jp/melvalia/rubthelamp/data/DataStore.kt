/*
 * Persists app settings in private SharedPreferences: a license-agreement flag and a list of saved
 * devices stored as one Gson JSON string. Every device read parses the whole list and every write
 * serializes it again, so saveDevice is a read-modify-write that replaces or appends one entry.
 * init creates a single instance and getInstance returns it later, which needs init to have run
 * first.
 */
package jp.melvalia.rubthelamp.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DataStore  {
    val context: Context
    private val pref: SharedPreferences

    private constructor(context: Context) {
        this.context = context
        pref = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE)
    }

    var lincenseAgreed: Boolean
        get() = pref.getBoolean(KEY_LICENSE_AGREEMENT, false)
        set(value) = pref.edit().putBoolean(KEY_LICENSE_AGREEMENT, value).apply()

    /**
     * Devices with an empty address are ignored. An existing entry equal to the argument gets its
     * fields copied from it; otherwise the device is appended.
     */
    fun saveDevice(device: DeviceIdentity) {
        if (device.address.isEmpty()) {
            Log.d(TAG, "saveDevice failed (No address)")
            return
        }

        val list = retrieveDevices()
        if (list.contains(device)) {
            list.find { it == device }?.apply {
                address = device.address
                originalName = device.originalName
                nickName = device.nickName
                setupDone = device.setupDone
            }
        } else {
            list.add(device)
        }
        saveDevices(list)
    }

    fun saveDevices(devices: ArrayList<DeviceIdentity>) {
        pref.edit().putString(KEY_SAVED_DEVICES, Gson().toJson(devices)).apply()
    }

    fun retrieveDevice(address:String) = retrieveDevices().find{it.address == address}

    fun retrieveDevices() = run {
        val json = pref.getString(KEY_SAVED_DEVICES,"")
        Log.d(TAG,"retrieveDevices: $json")
        val type = object : TypeToken<ArrayList<DeviceIdentity>>() {}.type
        // When nothing is stored Gson gives null, which becomes an empty list.
        Gson().fromJson<ArrayList<DeviceIdentity>>(json, type) ?: arrayListOf()
    }

    /**
     * The getter reads preferences on each access, so the initial value is never used.
     */
    var hasSavedDevice: Boolean = false
        get() = retrieveDevices().isNotEmpty()

    companion object {
        private lateinit var instance: DataStore
        private const val KEY_PREFERENCES = "jp.melvalia.rubthelamp.data"
        private const val KEY_LICENSE_AGREEMENT = "license_agreement"
        private const val KEY_SAVED_DEVICES = "saved_devices"
        private const val TAG = "DataStore"
        fun init(context: Context): DataStore {
            // Only the first context is kept, and later calls return the existing instance.
            if (!Companion::instance.isInitialized) {
                instance = DataStore(context)
            }
            return instance
        }

        fun getInstance(): DataStore {
            if (Companion::instance.isInitialized) {
                return instance
            }
            throw Exception()
        }
    }
}
