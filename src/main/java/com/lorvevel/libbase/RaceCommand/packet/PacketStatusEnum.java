/*
 * Marks where one packet stands: not yet sent, sent, answered well, or failed.
 */
package com.lorvevel.libbase.RaceCommand.packet;

/** Progress of one command packet inside a stage. */
public enum PacketStatusEnum {
    NotSend, Sent, Success, Error
}
