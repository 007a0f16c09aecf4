/*
 * Lists the audio curation features; V3AudioCurationPlugin decodes a feature byte as an index into
 * these constants.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Audio curation features; on the wire a feature is its ordinal.
 */
public enum ACFeature {
    ANC
}
