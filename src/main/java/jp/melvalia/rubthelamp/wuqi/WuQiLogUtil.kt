/*
 * Keeps one timestamped log file on external storage for each key and appends text or bytes to it.
 * createFileName must run for a key before that key's writes, reads or clears act, because every
 * file operation looks its File up in keyToFileMap and does nothing when the key has no entry.
 * handleFileToDumpLogStyle reads an existing file back, deletes it and rewrites it as a header
 * plus fixed-width rows. The map is shared, unsynchronized state held by this singleton object.
 */
package jp.melvalia.rubthelamp.wuqi

import android.os.Environment
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object WuQiLogUtil {
    /************************** log file keys  */
    const val DUMP_LOG_KEY_LEFT = "DUMP_LOG_KEY_LEFT"
    const val DUMP_LOG_KEY_RIGHT = "DUMP_LOG_KEY_RIGHT"
    const val DUMP_PROGRESS_KEY = "DUMP_PROGRESS"
    const val RSSI_LOG_KEY = "RSSI"
    const val READ_DATA_LOG_KEY = "Read Data"
    const val CLI_CUSTOM_LOG_KEY = "CLI Log Custom"
    const val CLI_WHOLE_LOG_KEY = "CLI Whole Log"
    const val UPGRADE_LOG_KEY = "Upgrade Log"

    /**
     * Pattern for file names; it uses underscores and a hyphen instead of colons or spaces, so the
     * name stays usable as a file name.
     */
    private val timeFormat = "yyyy_MM_dd-HH_mm_ss"

    /**
     * Maps a key to its current file; an entry is replaced only by createFileName.
     */
    private var keyToFileMap = HashMap<String, File>()

    /**
     * 創建檔案名稱
     */
    fun createFileName(key: String) {
        val currentTime = System.currentTimeMillis()

        // DUMP_LOG_KEY_LEFT gives "<timestamp>_left.bin", DUMP_LOG_KEY_RIGHT gives
        // "<timestamp>_right.bin", and every other key gives "<timestamp>.txt".
        val fileSuffix = when (key) {
            DUMP_LOG_KEY_LEFT -> "_left.bin"
            DUMP_LOG_KEY_RIGHT -> "_right.bin"
            else -> ".txt"
        }
        val fileName = TimeUtils.millis2String(
            currentTime,
            SimpleDateFormat(timeFormat)
        ) + fileSuffix

        // Names have second resolution, so a second call in the same second keeps the existing
        // File. A later call points the key at a new file, and the previous file is left on disk.
        if (keyToFileMap[key] != null) {
            if (keyToFileMap[key]!!.name == fileName) return
        }
        keyToFileMap[key] = File(Environment.getExternalStorageDirectory(), fileName)
    }


    /**
     * Only builds and returns the header text with a "Create Time" entry; it writes nothing to any
     * file.
     */
    fun writeInformationHeaderToFile(title: String = "Log") : String {
        val fileHead = FileHead(title)
        val timeFormat = SimpleDateFormat("yyyy_MM_dd-HH_mm_ss")
        val date = Date()
        val time = timeFormat.format(date.time)
        fileHead.addFirst("Create Time", time)
        return fileHead.toString()
    }


    /**
     * Checks if external storage is available for read and
     * write
     */
    fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state
    }

    /**
     * Checks if external storage is available to at least read
     */
    fun isExternalStorageReadable(): Boolean {
        val state = Environment.getExternalStorageState()
        // Unlike isExternalStorageWritable, this also accepts read-only media.
        return setOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY).contains(state)
    }

    /**
     * 寫入文字到檔案
     */
    fun writeToFile(content: String, key: String) {
        // The write appends because the append flag is true. Without a mapping, or if the file
        // cannot be created, the content is dropped without an error.
        val curFile = keyToFileMap[key]
        if (curFile != null) {
            val isOkForCreateFile = FileUtils.createOrExistsFile(curFile)
            if (isOkForCreateFile) FileIOUtils.writeFileFromString(curFile, content, true)
        }
    }

    /**
     * 寫入檔案
     */
    fun writeToFile(content: ByteArray, key: String) {
        val curFile = keyToFileMap[key]
        if (curFile != null) {
            val isOkForCreateFile = FileUtils.createOrExistsFile(curFile)
            if (isOkForCreateFile) FileIOUtils.writeFileFromBytesByStream(curFile, content, true)
        }
    }

    /**
     * Returns null when the key has no mapping or its file does not exist yet.
     */
    fun readFromFile(key: String): String? {
        var strings : String? = null
        val curFile = keyToFileMap[key]
        if (curFile != null) {
            if (FileUtils.isFileExists(curFile)) {
                strings = FileIOUtils.readFile2String(curFile)
            }
        }
        return strings
    }

    /**
     * Deletes the file but keeps the mapping, so the next write recreates the file at the same
     * path.
     */
    fun clear(key: String) {
        val curFile = keyToFileMap[key]
        if (curFile != null) {
            FileUtils.delete(curFile)
        }
    }

    /**
     * The file must be read before clear deletes it. lengthStr is only printed in the header,
     * while length sets the number of characters per row. With a 10-character file and length 4,
     * the rows are "abcd", "efgh" and "ij", each passed through ProtocolUtil.insertSpace.
     */
    fun handleFileToDumpLogStyle(key: String, address: String, lengthStr: String, length: Int) {
        val fileString = readFromFile(key) ?: return
        val list = splitStringToList(fileString, length)
        if (list != null) {
            if (list.isNotEmpty()) {
                clear(key)
                writeToFile("address:" + address + " length:" + lengthStr + " " + "\n", key)
                for (element in list) {
                    writeToFile(
                        ProtocolUtil.insertSpace(element, " ") + "\n",
                        key
                    )
                }
            }
        }
    }

    private fun splitStringToList(str: String, len: Int): MutableList<String>? {
        val result: MutableList<String>
        var start = 0
        var end: Int
        val length = str.length
        result = ArrayList()
        end = len
        // Takes chunks of len characters until substring runs past the end of the string
        while (true) {
            val chunk: String = try {
                if (end >= length) {
                    str.substring(start, length)
                } else {
                    str.substring(start, end)
                }
            } catch (e: Exception) {
                return result
            }
            result.add(chunk)
            start = end
            end += len
        }
    }

    fun createRSSIFileName() {

    }

    /**
     * Returns the stamped line so the caller can show the same text that was appended.
     */
    fun writeLogcatFile(content: String, key: String): String {
        val str = attachWriteLogContent(content)
        writeToFile(str, key)
        return str
    }

    private fun attachWriteLogContent(content: String): String {
        // Wraps the current time in corner brackets and ends the text with a newline, so each call
        // adds one line.
        return "【" + TimeUtils.millis2String(System.currentTimeMillis()) + "】" + content + "\n"
    }

    fun handleAnalyseFile(
        rssiIsLeftStr: String,
        rssiMasterRlinkRssiAvgItemStr: String,
        rssiMasterPlinkRssiAvgItemStr: String,
        rssiMasterCrcErrRateItemStr: String,
        rssiMasterSeqErrRateItemStr: String,
        rssiPeerRlinkRssiAvgItemStr: String,
        rssiPeerPlinkRssiAvgItemStr: String,
        rssiPeerCrcErrRateItemStr: String,
        rssiPeerSeqErrRateItemStr: String
    ) {

    }

    fun handleStereoAnalyseFile(
        rssiIsLeftStr: String,
        rssiMasterRlinkRssiAvgItemStr: String,
        rssiMasterPlinkRssiAvgItemStr: String,
        rssiMasterCrcErrRateItemStr: String,
        rssiMasterSeqErrRateItemStr: String
    ) {

    }

}
