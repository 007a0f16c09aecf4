/*
 * Reads a version 3 beacon on top of EarbudsBeacon by taking fields from fixed offsets in the raw
 * data.
 */
package com.galvozo.devicemanager.models;

import com.galvozo.utils.BluetoothUtils;

import java.util.Arrays;

public class DeviceBeaconV3 extends EarbudsBeacon {

    public static final int BEACON_DATA_LENGTH = 27;

    public DeviceBeaconV3(byte[] data) {
        super(data);
        // Bytes 5 to 10 hold the Bluetooth address. They are copied out, XORed with a fixed mask
        // and formatted as a string.
        byte[] macAddress = Arrays.copyOfRange(data, 5, 11);
        deobfuscateBtAddress(macAddress);
        mBtAddress = BluetoothUtils.getAddressStringFromByte(macAddress);
        needAuth = false;
        // Byte 4 gives the connection state, byte 1 the brand and byte 3 the product.
        // Authentication and a custom SPP UUID are both turned off for this format.
        connectionState = data[4];
        useCustomSppUuid = false;
        brandId = data[1];
        productId = data[3];
    }

    private void deobfuscateBtAddress(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // The int mask narrows to its low byte in the compound assignment, so every address
            // byte is XORed with the same single byte.
            data[i] ^= 0xffffffad;
        }
    }
}
