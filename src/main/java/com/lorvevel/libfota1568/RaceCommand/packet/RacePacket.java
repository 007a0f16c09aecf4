/*
 * Extends the base RACE packet with one rule for FotaStage subclasses: a command counts as
 * answered only once its status enum is Success, which the parse methods set per packet.
 */
package com.lorvevel.libfota1568.RaceCommand.packet;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;

/** The RACE frame as the 1568 FOTA stages see it: success is the packet's Success state. */
public class RacePacket extends com.lorvevel.libbase.RaceCommand.packet.RacePacket {
    public RacePacket(byte type, int raceId) {
        super(type, raceId);
    }

    public RacePacket(byte type, int raceId, byte[] payload) {
        super(type, raceId, payload);
    }

    /**
     * Compares with the enum only, so a packet whose status was never set reads as not successful.
     */
    public final boolean isRespStatusSuccess() {
        return getPacketStatusEnum() == PacketStatusEnum.Success;
    }

    /**
     * Called by a stage's parse method when the matching answer carries status 0.
     */
    public final void setIsRespStatusSuccess() {
        setPacketStatusEnum(PacketStatusEnum.Success);
    }
}
