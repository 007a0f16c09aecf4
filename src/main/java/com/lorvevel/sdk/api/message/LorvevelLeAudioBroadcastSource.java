/*
 * Describes one scanned broadcast source through public fields; the getters just return addrType,
 * advertisingSid and addr.
 */
package com.lorvevel.sdk.api.message;

/** An LE Audio broadcast source found by a BIS scan. */
public class LorvevelLeAudioBroadcastSource {
    public int scanStatus;
    public int addrType;
    /**
     * Raw address bytes; addrStr is a separate field and is not derived from them here.
     */
    public byte[] addr;
    public String addrStr;
    public int advertisingSid;
    public int rssi;
    public LorvevelPBPInfo pbpInfo;

    public LorvevelLeAudioBroadcastSource() {
    }

    public int getAddrType() {
        return addrType;
    }

    public int getAdvertisingSid() {
        return advertisingSid;
    }

    public byte[] getAddr() {
        return addr;
    }
}
