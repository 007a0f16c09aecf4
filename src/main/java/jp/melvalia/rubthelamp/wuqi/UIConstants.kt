/*
 * Holds constant values for the upgrade UI: UUID version markers, Bluetooth SPP and BLE UUID and
 * service strings, and the SharedPreferences keys and file names the screens use. Every member is
 * a compile-time const except uuidVersionValue, which is read from SharedPreferences through
 * SPUtils when the object is first initialized.
 */
package jp.melvalia.rubthelamp.wuqi

import com.blankj.utilcode.util.SPUtils

/**
 * 交互界面UI相关的常量
 */
object UIConstants {
    /*****************************
     * UUID
     */
    const val UUID_VERSION_2093 = 202093 //发版标记1 2093 UUID升级版本
    const val UUID_VERSION_WUQI = 200000 //发版标记2 物奇UUID默认为200000 不需要升级UUID

    /*****************************
     * SPP UUID
     */
    const val SPP_CLI_UUID_2093 = ""
    const val SPP_CLI_UUID = ""
    const val SPP_OTA_UUID = ""
    const val SPP_DUMP_UUID = ""
    const val CLI_SERVICE = ""
    const val OTA_SERVICE_WUQI = ""
    const val OTA_SERVICE_BES = ""
    const val OTA_SERVICE_XIAOMI = ""
    const val BLE_WRITE_REQUEST_WUQI = ""
    const val BLE_WRITE_REQUEST_BES = ""
    const val BLE_WRITE_REQUEST_XIAOMI = ""
    const val BLE_INDICATE_RESPONSE_BES = ""
    const val BLE_INDICATE_RESPONSE_WUQI = ""
    const val BLE_INDICATE_RESPONSE_XIAOMI = ""
    const val BLE_NOTIFY_RESPONSE_XIAOMI = ""
    const val BLE_NOTIFY_RESPONSE_BES = ""
    const val BLE_CLI_NOTIFY_RESPONSE_WUQI = ""
    const val BLE_CLI_INDICATE_RESPONSE_WUQI = ""
    const val BLE_CLI_WRITE_REQUEST_WUQI = ""
    const val BLE_NOTIFY_RESPONSE_WUQI = ""

    /*****************************
     * SharedPreferences 常量
     */
    // 记录发版标记1 2093 UUID升级版本 和 物奇当前的UUID版本 (默认为200000 不需要升级UUID)
    const val SP_UUID_VERSION = "uuid_version"

    /**
     * Read from the SharedPreferences file named by SP_UUID_VERSION, under the same key, and falls
     * back to UUID_VERSION_2093 when nothing is stored there. Const members are inlined where they
     * are used, so reading them does not initialize this object; the read happens on the first
     * access to this property. Assigning this var later changes only the value in memory, because
     * nothing here writes it back to SharedPreferences.
     */
    var uuidVersionValue = SPUtils.getInstance(SP_UUID_VERSION).getInt(SP_UUID_VERSION, UUID_VERSION_2093)

    // 是否首次启动 启动页 -> 授权页面 | ScanActivity 扫描dialog 是否勾选 不再提示
    const val SP_KEY_FIRST_USE = "SP_KEY_FIRST_USE"
    const val SP_NAME_FIRST_USE_SCAN = "SP_KEY_FIRST_USE_SCAN"

    // 左右耳升级文件的路径名
    const val SP_KEY_UPGRADE_LEFT = "UpgradeFilePath_Left"
    const val SP_KEY_UPGRADE_RIGHT = "UpgradeFilePath_Right"
    const val SP_KEY_UPGRADE = "UpgradeFilePath"

    // 已连接设备的MAC地址、名称
    const val SP_KEY_DEVICE_MAC = "SP_KEY_DEVICE_MAC"

    const val SP_KEY_FACTORY_IMAGES_TEXT = "upgradeImages_text"

    const val SP_KEY_LAB_IMAGES_NAME = "upgradeImages_name"

    const val SP_KEY_DEVICE_NAME = "SP_KEY_DEVICE_NAME"

    // 读写数据
    const val SP_KEY_WRITE_DATA = "WRITE_DATA_JSON"
    const val SP_KEY_READ_WRITE_ADDRESS = "READ_WRITE_ADDRESS_JSON"

    const val SP_NAME_RECORD = "Record"
    const val SP_NAME_CUSTOMS_OP = "Customs"
    const val SP_NAME_CUSTOMS_MODULE_ID = "Customs_module_id"
    const val SP_NAME_CUSTOMS_MSG_ID = "Customs_msg_id"
    const val SP_NAME_CUSTOMS_PAYLOAD = "Customs_payload"
    const val SP_NAME_CUSTOMS_ITEM_NAME = "Customs_Name"

    // 测试版升级文件的列表名
    const val SP_NAME_IMAGES = "upgradeImages"

    // 已连接设备的MAC地址、名称
    const val SP_KEY_MAC_LEFT = "Left_Mac"
    /**
     * Uses the same left/right split as the upgrade file path keys, here for the MAC addresses of
     * the devices.
     */
    const val SP_KEY_MAC_RIGHT = "Right_Mac"

    const val SP_NAME_MAC_SINGLE = "Mac"
}
