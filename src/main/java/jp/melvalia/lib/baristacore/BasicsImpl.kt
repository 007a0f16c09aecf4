/*
 * Implements BaristaBasics by forwarding each call to the basicAdapter of
 * ConnectionHolder.gaiaConnection, which is read again on every call. Every method returns Unit,
 * and nothing here returns or stores what the device sends back. When gaiaConnection is null, the
 * ?. chain turns the call into a silent no-op, so the caller gets no sign that the request was
 * never sent. The class holds no state of its own.
 */
package jp.melvalia.lib.baristacore

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin
import jp.melvalia.lib.baristacore.connections.ConnectionHolder

class BasicsImpl : BaristaBasics {
    override fun fetchAppVersion() {
        // The holder is read on each call rather than cached, so a connection that is replaced or
        // cleared between calls takes effect at once.
        ConnectionHolder.gaiaConnection?.basicAdapter?.fetchAppVersion()
    }

    override fun subscribeUserActions() {
        ConnectionHolder.gaiaConnection?.basicAdapter?.registerUserActionNotification()
    }

    override fun unsubscribeUserActions() {
        ConnectionHolder.gaiaConnection?.basicAdapter?.cancelUserActionNotification()
    }

    override fun fetchCurrentBatteryLevel() {
        // The adapter call here is getCurrentBattery, not a fetch method; any value it returns is
        // dropped because this method returns Unit.
        ConnectionHolder.gaiaConnection?.basicAdapter?.getCurrentBattery()
    }

    /**
     * Subscriptions come in register/cancel pairs on the adapter. This method pairs with
     * unsubscribeBatteryUpdate, because both use the BatteryUpdate notification even though their
     * own names differ.
     */
    override fun subscribeBatteryLevel() {
        ConnectionHolder.gaiaConnection?.basicAdapter?.registerBatteryUpdateNotification()
    }

    override fun unsubscribeBatteryUpdate() {
        ConnectionHolder.gaiaConnection?.basicAdapter?.cancelBatteryUpdateNotification()
    }

    override fun subscribeBatteryCharged() {
        ConnectionHolder.gaiaConnection?.basicAdapter?.registerBatteryChargedNotification()
    }

    override fun unsubscribeBatteryCharged() {
        ConnectionHolder.gaiaConnection?.basicAdapter?.cancelBatteryChargedNotification()
    }

    override fun subscribeChargerConnection() {
        ConnectionHolder.gaiaConnection?.basicAdapter?.registerChargerConnectionNotification()
    }

    override fun unsubscribeChargerConnection() {
        ConnectionHolder.gaiaConnection?.basicAdapter?.cancelChargerConnectionNotification()
    }

    override fun fetchFactoryReset() {
        // The factory-reset request is forwarded directly; this layer adds no confirmation or
        // connection-state check before it.
        ConnectionHolder.gaiaConnection?.basicAdapter?.fetchFactoryReset()
    }

    override fun fetchSerialNumber() {
        ConnectionHolder.gaiaConnection?.basicAdapter?.fetchSerialNumber()
    }

    override fun getHearThroughMode() {
        // From here to the end, methods go through getAdapter(). It resolves the same
        // ConnectionHolder chain, so a missing connection is again a silent no-op.
        this.getAdapter()?.getHearThroughMode()
    }

    override fun setHearThroughMode(mode: FinalCustomCommandPlugin.HearThroughMode) {
        this.getAdapter()?.setHearThroughMode(mode)
    }

    override fun getVoicePromptLanguage() {
        this.getAdapter()?.getVoicePromptLanguage()
    }

    override fun setVoicePromptLanguage(lang: FinalCustomCommandPlugin.VoicePromptLanguage) {
        this.getAdapter()?.setVoicePromptLanguage(lang)
    }

    override fun getVolumeCurvePattern() {
        this.getAdapter()?.getVolumeCurvePattern()
    }

    override fun setVolumeCurvePattern(value: Int) {
        // The Int is forwarded unchecked. Any range the device accepts is not enforced in this
        // class.
        this.getAdapter()?.setVolumeCurvePattern(value)
    }

    override fun getVolumeStepMode() {
        this.getAdapter()?.getVolumeStepMode()
    }

    override fun setVolumeStepMode(isCustom: Boolean) {
        // The Boolean is forwarded to the adapter as-is; this class does not translate it into a
        // mode value.
        this.getAdapter()?.setVolumeStepMode(isCustom)
    }

    override fun getVolumeStepUserMode() {
        this.getAdapter()?.getVolumeStepUserMode()
    }

    override fun setVolumeStepUserMode(userMode: FinalCustomCommandPlugin.VolumeStepUserMode) {
        this.getAdapter()?.setVolumeStepUserMode(userMode)
    }

    override fun getHighDefinitionMode() {
        this.getAdapter()?.getHighDefinitionMode()
    }

    override fun setHighDefinitionMode(mode: FinalCustomCommandPlugin.HighDefinitionMode) {
        this.getAdapter()?.setHighDefinitionMode(mode)
    }

    override fun startPairingMode() {
        this.getAdapter()?.startPairingMode()
    }

    override fun stopPairingMode() {
        this.getAdapter()?.stopPairingMode()
    }

    override fun getSoundOptimizerMode() {
        this.getAdapter()?.getSoundOptimizerMode()
    }

    override fun setSoundOptimizerMode(mode: FinalCustomCommandPlugin.SoundOptimizeMode) {
        this.getAdapter()?.setSoundOptimizerMode(mode)
    }

    override fun getTouchOperation() {
        this.getAdapter()?.getTouchOperation()
    }

    override fun setTouchOperation(mode: FinalCustomCommandPlugin.TouchOperationMode) {
        this.getAdapter()?.setTouchOperation(mode)
    }

    override fun getLEDSetting() {
        this.getAdapter()?.getLEDSetting()
    }

    override fun setLEDSetting(mode: FinalCustomCommandPlugin.LEDSetting) {
        this.getAdapter()?.setLEDSetting(mode)
    }

    override fun getAutoPowerOff() {
        this.getAdapter()?.getAutoPowerOff()
    }

    override fun setAutoPowerOff(mode: FinalCustomCommandPlugin.AutoPowerOffMode) {
        this.getAdapter()?.setAutoPowerOff(mode)
    }

    override fun getGuidanceVolume() {
        this.getAdapter()?.getGuidanceVolume()
    }

    override fun setGuidanceVolume(mode: FinalCustomCommandPlugin.VoiceGuidanceVolume) {
        this.getAdapter()?.setGuidanceVolume(mode)
    }

    override fun getToneSoundVolume() {
        this.getAdapter()?.getToneSoundVolume()
    }

    override fun setToneSoundVolume(mode: FinalCustomCommandPlugin.ToneSoundVolume) {
        this.getAdapter()?.setToneSoundVolume(mode)
    }

    override fun getSoundOptimizerEnable() {
        this.getAdapter()?.getSoundOptimizerEnable()
    }

    override fun setSoundOptimizerEnable(enable: Int) {
        // enable is an Int rather than a Boolean and is forwarded with no range check. The meaning
        // of particular values is not defined in this class.
        this.getAdapter()?.setSoundOptimizerEnable(enable)
    }

    override fun getNoiseControl() {
        this.getAdapter()?.getNoiseControl()
    }

    override fun setNoiseControl(mode: FinalCustomCommandPlugin.NoiseControl) {
        this.getAdapter()?.setNoiseControl(mode)
    }

    override fun getNumberOfDeviceInfo() {
        // This count and the num index used by removeDeviceInfo, connect2ndDevice and
        // disconnect2ndDevice below are not checked against each other here. Checking num against
        // the reported count is left to the caller or the adapter.
        this.getAdapter()?.getNumberOfDeviceInfo()
    }

    override fun getDeviceInfo() {
        this.getAdapter()?.getDeviceInfo()
    }

    override fun removeDeviceInfo(num: Int) {
        this.getAdapter()?.removeDeviceInfo(num)
    }

    override fun connect2ndDevice(num: Int) {
        // num is passed straight through with no bounds check.
        this.getAdapter()?.connect2ndDevice(num)
    }

    override fun disconnect2ndDevice(num: Int) {
        this.getAdapter()?.disconnect2ndDevice(num)
    }

    /**
     * Single place where the methods from getHearThroughMode onward look up the adapter. It yields
     * null whenever gaiaConnection is null, which makes each caller's ?. call do nothing.
     */
    private fun getAdapter() = ConnectionHolder.gaiaConnection?.basicAdapter
}
