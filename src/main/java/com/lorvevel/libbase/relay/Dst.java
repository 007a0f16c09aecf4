/*
 * Holds a relay destination's type and id bytes as two public fields, which the caller fills one
 * by one.
 */
package com.lorvevel.libbase.relay;

/** A relay destination as reported by 0x0D00: (type, id); type 5 is the AWS peer. */
public class Dst {
    public byte Type;
    public byte Id;
}
