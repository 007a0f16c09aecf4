/*
 * Carries a source's raw id bytes, its encryption flag and its name as public fields.
 */
package com.lorvevel.sdk.api.message;

/** Public broadcast profile info of a source. */
public class LorvevelPBPInfo {
    public byte[] id;
    public boolean encrypted;
    public String name;

    public LorvevelPBPInfo() {
    }
}
