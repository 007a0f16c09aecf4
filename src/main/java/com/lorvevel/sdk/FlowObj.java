package com.lorvevel.sdk;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.HashMap;

/** One queued call of a control: what to do, its parameters and the listener of its result. */
public class FlowObj {
    private final LorvevelSDK.FLOW_ENUM mFlowEnum;
    private final LorvevelMessageID mMsgID;
    private final HashMap<String, Object> mParameter;
    private final transient LorvevelDeviceListener mListener;
    private boolean mIsPartnerExisting;

    public FlowObj(LorvevelSDK.FLOW_ENUM flowEnum, LorvevelMessageID msgID, LorvevelDeviceListener listener) {
        this(flowEnum, msgID, new HashMap<>(), listener);
    }

    public FlowObj(LorvevelSDK.FLOW_ENUM flowEnum, LorvevelMessageID msgID, HashMap<String, Object> parameter, LorvevelDeviceListener listener) {
        mFlowEnum = flowEnum;
        mMsgID = msgID;
        mParameter = parameter;
        mListener = listener;
    }

    public final LorvevelSDK.FLOW_ENUM getFlowEnum() { return mFlowEnum; }
    public final LorvevelMessageID getMsgID() { return mMsgID; }
    public final HashMap<String, Object> getParameter() { return mParameter; }
    public final LorvevelDeviceListener getListener() { return mListener; }
    public final boolean isPartnerExisting() { return mIsPartnerExisting; }
    public final void setPartnerExisting(boolean existing) { mIsPartnerExisting = existing; }
}
