/*
 * Pairs a raw command byte array with the frame type expected in reply. The array is stored by
 * reference, not copied, so later changes by the caller show through getCommand.
 */
package com.lorvevel.sdk.api.message;

/** A raw RACE command and the frame type of its expected answer. */
public class LorvevelCmdSettings {
    private byte[] command;
    /**
     * Boxed Byte, so unlike a primitive byte it can be null.
     */
    private Byte respType;

    public LorvevelCmdSettings() {
    }

    public LorvevelCmdSettings(byte[] command, Byte respType) {
        this.command = command;
        this.respType = respType;
    }

    public byte[] getCommand() {
        return command;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public Byte getRespType() {
        return respType;
    }

    public void setRespType(Byte respType) {
        this.respType = respType;
    }
}
