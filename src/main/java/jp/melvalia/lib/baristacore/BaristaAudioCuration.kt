/*
 * Adds nothing to BaristaANC; audio curation uses the same commands.
 */
package jp.melvalia.lib.baristacore

interface BaristaAudioCuration : BaristaANC {
}
