package jp.melvalia.kh.khflutter

/**
 * Every field except artifactId is nullable, so callers must handle absent license data.
 */
internal data class LibraryInfo(
    val artifactId: ArtifactId,
    val notice: String?,
    val copyrightHolder: String?,
    val copyrightStatement: String?,
    val license: String?,
    val licenseUrl: String?,
    val normalizedLicense: String?,
    val year: String?,
    val url: String?,
    val libraryName: String?
)
