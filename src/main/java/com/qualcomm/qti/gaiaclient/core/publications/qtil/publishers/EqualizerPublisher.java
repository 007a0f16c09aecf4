/*
 * Publishes equalizer events under ExSubscription.EQUALIZER. Five of the methods share the single
 * onEqualizerInfo(EqualizerInfo, Object) callback, so the key decides the value's type: Boolean
 * for BASS_BOOST_STATE and USER_EQ_CONTROL_STATE, an autoboxed Integer for EQ_CONTROL_STATE, a
 * Pair of EQParamSet and Double for EQ_PARAMETER, and a List of such Pairs for EQ_GROUP_PARAMETER.
 * Subscribers must cast by key.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import android.util.Pair;

import com.qualcomm.qti.gaiaclient.core.data.EqualizerInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.ExSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.EqualizerSubscriber;

import java.util.List;

public class EqualizerPublisher extends Publisher<EqualizerSubscriber> {
    @Override
    public Subscription getSubscription() {
        return ExSubscription.EQUALIZER;
    }

    public void publishBassBoostControlState(boolean isEnable) {
        forEachSubscriber(sub -> sub.onEqualizerInfo(EqualizerInfo.BASS_BOOST_STATE, isEnable));
    }

    public void publishEQControl(int state) {
        forEachSubscriber(sub -> sub.onEqualizerInfo(EqualizerInfo.EQ_CONTROL_STATE, state));
    }

    public void publishEQParam(EqualizerPlugin.EQParamSet eqParamSet, Double value) {
        // Pair.create runs inside the lambda, so each subscriber call gets its own new Pair
        // holding the same set and value.
        forEachSubscriber(sub -> sub.onEqualizerInfo(EqualizerInfo.EQ_PARAMETER, Pair.create(eqParamSet, value)));
    }

    /**
     * Published under EQ_GROUP_PARAMETER: the value is a List of Pairs rather than a single Pair.
     */
    public void publishEQGroupParam(List<Pair<EqualizerPlugin.EQParamSet, Double>> paramsList) {
        // The caller's list is handed over without copying, so every subscriber call sees that
        // same list object.
        forEachSubscriber(sub -> sub.onEqualizerInfo(EqualizerInfo.EQ_GROUP_PARAMETER, paramsList));
    }

    public void publishUserEQControlState(boolean isEnable) {
        forEachSubscriber(sub -> sub.onEqualizerInfo(EqualizerInfo.USER_EQ_CONTROL_STATE, isEnable));
    }

    public void publishUpdate(EqualizerInfo info) {
        // Passes only the key, with no value, through a separate callback.
        forEachSubscriber(sub -> sub.onEqualizerUpdate(info));
    }

    public void publishError(EqualizerInfo info, Reason reason) {
        forEachSubscriber(sub -> sub.onEqualizerError(info, reason));
    }
}
