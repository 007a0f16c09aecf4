/*
 * Identifies one NV key by a left-side flag and a short id, and carries its payload bytes. All
 * three are fixed by the constructor, and the payload array is held as given.
 */
package com.lorvevel.sdk.api.message;

/** One NV key of the left or right earbud and its data. */
public class LorvevelNvkeyInfo {
    private boolean isLeftRole;
    private short nvkeyId;
    private byte[] payload;

    public LorvevelNvkeyInfo() {
    }

    public LorvevelNvkeyInfo(boolean isLeftRole, short nvkeyId, byte[] payload) {
        this.isLeftRole = isLeftRole;
        this.nvkeyId = nvkeyId;
        this.payload = payload;
    }

    public boolean getIsLeftRole() {
        return isLeftRole;
    }

    public short getNvkeyId() {
        return nvkeyId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
