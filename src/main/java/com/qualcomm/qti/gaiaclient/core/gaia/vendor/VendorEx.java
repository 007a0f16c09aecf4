package com.qualcomm.qti.gaiaclient.core.gaia.vendor;

/**
 * To define the general interface of VendorEx.
 *      Including:
 *          - SendCommand
 *          - SendAcknowledgement
 *          Note: VendorEx cannot receive responses actively.
 */
public interface VendorEx {
    void sendCommand(int command, byte[] payload);

    /**
     * In V1V2VendorEx, true is sent as SUCCESS and false as COMMAND_NOT_SUPPORTED.
     */
    void sendAcknowledgement(int command, boolean ack);
}
