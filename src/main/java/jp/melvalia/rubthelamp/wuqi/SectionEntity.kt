/*
 * Lets a list tell header rows from item rows.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * A list entry that is either a section header or an item.
 */
interface SectionEntity {
    val isHeader: Boolean
}
