/*
 * Maps each earbud role to the byte sent on the wire and turns a received byte back into a role.
 */
package com.lorvevel.libbase.constant;

/** Which earbud of a TWS pair a command addresses (the role byte on the wire). */
public enum AgentPartnerEnum {
    AGENT((byte) 0), PARTNER((byte) 1), BOTH((byte) 2);

    private final byte mId;

    AgentPartnerEnum(byte id) {
        mId = id;
    }

    public final byte getId() {
        return mId;
    }

    public static AgentPartnerEnum getEnum(byte id) {
        // A byte that matches no role falls back to AGENT, so getEnum never returns null.
        for (AgentPartnerEnum e : values()) if (e.mId == id) return e;
        return AGENT;
    }
}
