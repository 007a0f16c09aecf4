/*
 * Base of every command sent to the device: a fixed command byte and a payload each subclass
 * builds when asked.
 */
package com.galvozo.devicemanager.cmd;

/**
 * A command sent to the earbuds: one command byte and the payload that the subclass builds.
 */
public abstract class Request {

    private final byte command;

    public Request(byte command) {
        this.command = command;
    }

    public byte getCommand() {
        return command;
    }

    public abstract byte[] getPayload();
}
