/*
 * Maps a Bluetooth device to one of a fixed set of product entries. It joins the colon-separated
 * address into a hexadecimal number and tests it against each entry's inclusive address ranges.
 * Each entry also carries a chip type, a transport value, a firmware file name, two thresholds and
 * a latest firmware version for callers to read once matched. Three lookups each search their own
 * fixed list of entries, and three boolean checks wrap them by comparing the result with Unknown.
 * Unknown is also what comes back when the address does not parse or falls in no range.
 */
package jp.melvalia.rubthelamp.data

import android.bluetooth.BluetoothDevice

/**
 * Product information
 */
enum class ProductInfo(
    val id: String? = null,
    val deviceName: String,
    val chiptype: ChipType = ChipType.NONE,
    val transport: Int = 0,
    val firmwareFileName: String? = null,
    val thresholdFull: Int = 0,
    val thresholdEmpty: Int = 0,
    val latestFirmwareVersion: FirmwareVersion? = null,
    val bluetoothAddressRanges: List<BluetoothAddressRange>? = null
) {
    /**
     * Fallback entry: it has no address ranges, so the lookups skip it while scanning and return
     * it only when nothing else matches; transport is -1 here, while every other entry uses 0 or
     * 1.
     */
    Unknown("", "Unknown", ChipType.NONE, -1, ""),
    /**
     * Ranges are inclusive at both ends and are compared with the whole address as a Long, so a
     * device matches this entry if its address lies in any one of these six spans.
     */
    ZE8000(
        id = "ZE8000",
        deviceName = "ZE8000",
        chiptype = ChipType.GAIA,
        transport = 1,
        firmwareFileName = "",
        thresholdFull = 4000,
        thresholdEmpty = 3200,
        latestFirmwareVersion = FirmwareVersion(9, 9, 9),
        bluetoothAddressRanges = listOfNotNull(
            BluetoothAddressRange(272831476485425L, 272831476495424L),
            BluetoothAddressRange(272831476305725L, 272831476309724L),
            BluetoothAddressRange(272831476565425L, 272831476575424L),
            BluetoothAddressRange(272831476595525L, 272831476603524L),
            BluetoothAddressRange(272831476693525L, 272831476703524L),
            BluetoothAddressRange(272831476723525L, 272831476729520L)
        )
    ),
    ZE8000MK2(
        id = "ZE8000MK2",
        deviceName = "ZE8000MK2",
        chiptype = ChipType.GAIA,
        transport = 1,
        firmwareFileName = "",
        thresholdFull = 4000,
        thresholdEmpty = 3200,
        latestFirmwareVersion = FirmwareVersion(9, 9, 9),
        bluetoothAddressRanges = listOfNotNull(
            BluetoothAddressRange(272831476729521L, 272831476730524L),
            BluetoothAddressRange(272831476750776L, 272831476760775L),
            BluetoothAddressRange(272831476762476L, 272831476763475L),
            BluetoothAddressRange(272831476823476L, 272831476833475L)
        )
    ),
    /**
     * Ranges are not in ascending order; every range of an entry is tested, so order inside one
     * entry's list does not change the result.
     */
    VR3000TWS(
        id = "VR3000TWS",
        deviceName = "final_VR3000 Wireless",
        chiptype = ChipType.LORVEVEL,
        transport = 0,
        firmwareFileName = "",
        thresholdFull = 4000,
        thresholdEmpty = 3200,
        latestFirmwareVersion = FirmwareVersion(9, 9, 9),
        bluetoothAddressRanges = listOfNotNull(
            BluetoothAddressRange(158421552736416L, 158421552745967L),
            BluetoothAddressRange(158421552748848L, 158421552758127L),
            BluetoothAddressRange(158421552864656L, 158421552883215L),
            BluetoothAddressRange(158421552883216L, 158421552892495L),
            BluetoothAddressRange(158421552941008L, 158421552950287L),
            BluetoothAddressRange(158421553302640L, 158421553307647L),
            BluetoothAddressRange(158421553182608L, 158421553191887L),
            BluetoothAddressRange(158421553477760L, 158421553479615L)
        )
    ),
    /**
     * This entry and the next are reachable only through the second lookup, whose list holds just
     * these two besides Unknown; the first lookup does not search them.
     */
    ZE500(
        id = "ZE500",
        deviceName = "final_ZE500 ASMR",
        chiptype = ChipType.GALVOZO,
        transport = 0,
        firmwareFileName = "",
        thresholdFull = 4000,
        thresholdEmpty = 3200,
        latestFirmwareVersion = FirmwareVersion(9, 9, 9),
        bluetoothAddressRanges = listOfNotNull(
            BluetoothAddressRange(158421552906112L, 158421552922591L),
            BluetoothAddressRange(158421553010640L, 158421553018879L),
            BluetoothAddressRange(158421553018880L, 158421553027119L),
            BluetoothAddressRange(158421552971472L, 158421552979711L),
            BluetoothAddressRange(158421552979712L, 158421552987951L),
            BluetoothAddressRange(158421552987952L, 158421552996191L),
            BluetoothAddressRange(158421552996192L, 158421553004431L),
            BluetoothAddressRange(158421553062080L, 158421553070319L),
            BluetoothAddressRange(158421552955376L, 158421552958479L),
            BluetoothAddressRange(158421553007536L, 158421553010639L),
            BluetoothAddressRange(158421552952272L, 158421552955375L),
            BluetoothAddressRange(158421553004432L, 158421553007535L),
            BluetoothAddressRange(158421553070816L, 158421553079055L),
            BluetoothAddressRange(158421553307648L, 158421553313839L),
            BluetoothAddressRange(158421553174368L, 158421553182607L),
            BluetoothAddressRange(158421553286128L, 158421553290255L),
            BluetoothAddressRange(158421553361328L, 158421553363391L),
            BluetoothAddressRange(158421553335520L, 158421553341711L),
            BluetoothAddressRange(158421553343776L, 158421553345839L),
            BluetoothAddressRange(158421553101168L, 158421553113535L)
        )
    ),
    ZE5003D(
        id = "ZE5003D",
        deviceName = "final_ZE500 3D",
        chiptype = ChipType.GALVOZO,
        transport = 0,
        firmwareFileName = "",
        thresholdFull = 4000,
        thresholdEmpty = 3200,
        latestFirmwareVersion = FirmwareVersion(9, 9, 9),
        bluetoothAddressRanges = listOfNotNull(
            BluetoothAddressRange(158421553329328L, 158421553335519L),
            BluetoothAddressRange(158421553341712L, 158421553343775L),
            BluetoothAddressRange(158421553113536L, 158421553125903L)
        )
    ),
    ZE500PatraBlack(
        id = "ZE500PatraBlack",
        deviceName = "final_ZE500 Patra BK",
        chiptype = ChipType.GALVOZO,
        transport = 0,
        firmwareFileName = "",
        thresholdFull = 4000,
        thresholdEmpty = 3200,
        latestFirmwareVersion = FirmwareVersion(9, 9, 9),
        bluetoothAddressRanges = listOfNotNull(
            BluetoothAddressRange(158421552816196L, 158421552864655L)
        )
    ),
    ZE500PatraWhite(
        id = "ZE500PatraWhite",
        deviceName = "final_ZE500 Patra WH",
        chiptype = ChipType.GALVOZO,
        transport = 0,
        firmwareFileName = "",
        thresholdFull = 4000,
        thresholdEmpty = 3200,
        latestFirmwareVersion = FirmwareVersion(9, 9, 9),
        bluetoothAddressRanges = listOfNotNull(
            BluetoothAddressRange(158421552772976L, 158421552816195L)
        )
    ),
    /**
     * Several spans here sit back to back, such as one ending at ...758543 and the next starting
     * at ...758544, so together they cover one unbroken block.
     */
    ZE3000SV(
        id = "ZE3000SV",
        deviceName = "final_ZE3000 SV",
        chiptype = ChipType.WUQI,
        transport = 0,
        firmwareFileName = "",
        thresholdFull = 4000,
        thresholdEmpty = 3200,
        latestFirmwareVersion = FirmwareVersion(9, 9, 9),
        bluetoothAddressRanges = listOfNotNull(
            BluetoothAddressRange(158421552766784L, 158421552772975L),
            BluetoothAddressRange(158421552758128L, 158421552758543L),
            BluetoothAddressRange(158421552758544L, 158421552766783L),
            BluetoothAddressRange(158421552892496L, 158421552898687L),
            BluetoothAddressRange(158421552899920L, 158421552906111L),
            BluetoothAddressRange(158421552961600L, 158421552967791L),
            BluetoothAddressRange(158421553290256L, 158421553296447L),
            BluetoothAddressRange(158421553397360L, 158421553403551L),
            BluetoothAddressRange(158421553514656L, 158421553520847L)
        )
    ),
    /**
     * Reachable only through the third lookup, whose list holds just Unknown and this entry.
     */
    KDT3000(
        id = "KDT3000",
        deviceName = "final_KDT3000",
        chiptype = ChipType.GALVOZO,
        transport = 0,
        firmwareFileName = "",
        thresholdFull = 4000,
        thresholdEmpty = 3200,
        latestFirmwareVersion = FirmwareVersion(9, 9, 9),
        bluetoothAddressRanges = listOfNotNull(
            BluetoothAddressRange(158421552922592L, 158421552934959L)
        )
    );

    /**
     * Inclusive span of addresses held as Longs; the lookups read start and end afresh each time
     * they build their own LongRange.
     */
    class BluetoothAddressRange(
        var start: Long = 0,
        var end: Long = 0
    ) {
        /**
         * Computed once when the range is constructed, so assigning start or end afterwards does
         * not change it.
         */
        val value: LongRange = LongRange(start, end)
    }

    companion object {
        /**
         * Returns the first entry, in the order of the list below, that has a range containing the
         * device address. For example, 00:00:00:00:01:0A joins to 00000000010A, parses as 266, and
         * matches any range with start <= 266 <= end.
         */
        fun getProductInfo(bluetoothDevice: BluetoothDevice): ProductInfo {
            // Dropping the colons leaves 12 hex digits for an address in the usual six-pair form,
            // which fits in a Long; if any character is not hex, the parse yields null and the
            // method returns Unknown at once.
            val deviceAddress = bluetoothDevice.address.split(":").joinToString("").toLongOrNull(16) ?: return Unknown
            // Unknown is listed first but has null ranges, so the ?. call skips it; if ranges of
            // two entries overlapped, the one earlier in this list would be returned.
            for (productInfo in listOf(Unknown, ZE8000, ZE8000MK2, VR3000TWS, ZE500PatraBlack, ZE500PatraWhite, ZE3000SV)) {
                productInfo.bluetoothAddressRanges?.forEach {
                    // Built from start and end on each check, so it reflects the fields' current
                    // values.
                    val valueRange = LongRange(it.start, it.end)
                    if (valueRange.contains(deviceAddress)) {
                        return productInfo
                    }
                }
            }
            // Reached when the address parsed but lay in no range of the listed entries.
            return Unknown
        }

        /**
         * Same parse and scan as the first lookup, limited to the two entries in its list; an
         * address those entries do not cover yields Unknown here even if the first lookup would
         * match it.
         */
        fun getProductInfoZE500ASMR(bluetoothDevice: BluetoothDevice): ProductInfo {
            val deviceAddress = bluetoothDevice.address.split(":").joinToString("").toLongOrNull(16) ?: return Unknown
            for (productInfo in listOf(Unknown, ZE500, ZE5003D)) {
                productInfo.bluetoothAddressRanges?.forEach {
                    val valueRange = LongRange(it.start, it.end)
                    if (valueRange.contains(deviceAddress)) {
                        return productInfo
                    }
                }
            }
            return Unknown
        }

        /**
         * Same parse and scan again, with only one entry besides Unknown to test.
         */
        fun getProductInfoKDT3000(bluetoothDevice: BluetoothDevice): ProductInfo {
            val deviceAddress = bluetoothDevice.address.split(":").joinToString("").toLongOrNull(16) ?: return Unknown
            for (productInfo in listOf(Unknown, KDT3000)) {
                productInfo.bluetoothAddressRanges?.forEach {
                    val valueRange = LongRange(it.start, it.end)
                    if (valueRange.contains(deviceAddress)) {
                        return productInfo
                    }
                }
            }
            return Unknown
        }

        /**
         * True only when the first lookup matches; a device recognised only by one of the other
         * two lookups yields false here.
         */
        fun isKnownProduct(bluetoothDevice: BluetoothDevice): Boolean {
            return getProductInfo(bluetoothDevice) != Unknown
        }

        /**
         * True only when the second lookup matches one of its two entries.
         */
        fun isKnownProductZE500ASMR(bluetoothDevice: BluetoothDevice): Boolean {
            return getProductInfoZE500ASMR(bluetoothDevice) != Unknown
        }

        /**
         * True only when the third lookup matches its single entry.
         */
        fun isKnownProductKDT3000(bluetoothDevice: BluetoothDevice): Boolean {
            return getProductInfoKDT3000(bluetoothDevice) != Unknown
        }
    }
}
