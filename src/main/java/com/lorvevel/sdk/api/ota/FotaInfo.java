/*
 * Keeps the two firmware version strings, which cannot change after construction.
 */
package com.lorvevel.sdk.api.ota;

/** Firmware versions of the agent and (if present) the partner. */
public class FotaInfo {
    private final String mAgentVersion;
    /**
     * Stored as given; nothing here checks it for null.
     */
    private final String mPartnerVersion;

    public FotaInfo(String agentVersion, String partnerVersion) {
        mAgentVersion = agentVersion;
        mPartnerVersion = partnerVersion;
    }

    /** The agent's version, which the app shows. */
    public String getFwVersion() { return mAgentVersion; }
    /**
     * Returns the same value as getFwVersion, since both read mAgentVersion.
     */
    public String getAgentFwVersion() { return mAgentVersion; }
    public String getPartnerFwVersion() { return mPartnerVersion; }
}
