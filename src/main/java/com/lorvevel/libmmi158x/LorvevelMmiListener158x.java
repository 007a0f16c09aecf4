/*
 * Declares the callbacks through which the 158x stages report their results: per-side answers
 * tagged with a role byte or an AgentPartnerEnum, NV contents, key maps, firmware ids and stage
 * lifecycle events. The listener manager fans each call out to every registered listener.
 */
package com.lorvevel.libmmi158x;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

/** Results and device reports of the 158x MMI manager. */
public interface LorvevelMmiListener158x {
    void notifyA2dpCodecInfo(byte[] result);
    void notifyAudioFeatureCapability(byte[] capablility);
    void notifyGetLeAudioBisState(AgentPartnerEnum paSide, byte status, byte leAudioState);
    /**
     * Get stages pass result 0 with the bytes read. Set stages pass the device status with the
     * bytes they wrote.
     */
    void notifyNvkeyInfo(byte pa, byte result, short nvkey, byte[] data);
    void notifyPlayLeAudioBisSubGroup(AgentPartnerEnum paSide, byte status);
    void notifyResetLeAudioBis(AgentPartnerEnum paSide, byte status);
    void notifyResumeDsp(byte pa, byte result);
    void notifyScanBroadcastSourceBIS(AgentPartnerEnum paSide, byte status);
    void notifySelectLeAudioBroadcastSource(AgentPartnerEnum paSide, byte status);
    void notifySetLeAudioBroadcastCode(AgentPartnerEnum paSide, byte status);
    void notifyStopLeAudioBis(AgentPartnerEnum paSide, byte status);
    void notifySuspendDsp(byte pa, byte result);
    /**
     * vid and pid each arrive as four upper-case hex digits.
     */
    void notifyFwInfo(byte role, String vid, String pid);
    void notifyGetKeyMap(byte role, boolean isSuccess, List<LorvevelGestureInfo> gestureInfoList);
    /**
     * status is true only when the device answered with status 0.
     */
    void notifySetKeyMap(byte role, boolean status);
    void notifyReloadNv(byte role, boolean status);
    void notifyFieldTrialRelatedNV(byte status, FieldTrialRelatedNV fieldTrialRelatedNV);
    void notifyShareModeState(byte status);
    void notifyUpdateDeviceData(int moduleId, Object data);
    void notifyUpdateDeviceStatus(int moduleId, int data);
    void OnRespSuccess(String stageName);
    void onStopped(String stageName);
    void onResponseTimeout();
}
