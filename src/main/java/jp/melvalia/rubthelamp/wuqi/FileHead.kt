/*
 * Renders a titled header as text, printing entries as key and value lines in reverse order of
 * adding.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * The header block written at the top of a log file: a title line, then one "key: value" line per
 * entry.
 */
class FileHead(private val title: String) {

    private val entries = ArrayList<Pair<String, String>>()

    /**
     * Inserting at index 0 makes the entry added last print first; duplicate keys stay as separate
     * lines.
     */
    fun addFirst(key: String, value: String) {
        entries.add(0, key to value)
    }

    override fun toString(): String {
        val builder = StringBuilder("==== ").append(title).append(" ====\n")
        for ((key, value) in entries) {
            builder.append(key).append(": ").append(value).append('\n')
        }
        return builder.toString()
    }
}
