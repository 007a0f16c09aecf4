/*
 * Identifies an artifact by group, name and version, compared by value.
 */
package jp.melvalia.kh.khflutter

internal data class ArtifactId(
    val group: String,
    val name: String,
    val version: String
)
