/*
 * Filled by the manager's agent-state answer; the state is 0xFFFF until read, and the channel
 * setting is 1 when not right.
 */
package com.lorvevel.libfota1562.constant;

/** What a single-device FOTA learned of the device: its FOTA state and the agent's audio channel (2 = right). */
public class FotaSingleInfo {
    public int agentFotaState;
    public int agentAudioChannelSetting;
}
