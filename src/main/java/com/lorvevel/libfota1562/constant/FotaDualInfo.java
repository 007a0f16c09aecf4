/*
 * Filled by the manager's agent-state answer; both states are 0xFFFF until read, and the channel
 * setting is 1 when not right.
 */
package com.lorvevel.libfota1562.constant;

/** What a TWS FOTA learned of the pair: both FOTA states and the agent's audio channel (2 = right). */
public class FotaDualInfo {
    public int agentFotaState;
    public int partnerFotaState;
    public int agentAudioChannelSetting;
}
