/*
 * Holds the device's changing runtime state, covering battery, anc, hear-through, voice-prompt and
 * multipoint values, as Variable holders with defaults, plus two event streams.
 */
package jp.melvalia.rubthelamp.data

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

import io.reactivex.subjects.PublishSubject

class DeviceDynamicInfo {
    val batteryLevel = Variable<BatteryLevel>(BatteryLevel())
    val ancState: Variable<Boolean> = Variable(false)
    val ancMode: Variable<Int> = Variable(0)
    val ancGain: Variable<Int> = Variable(0)
    val hearThroughMode: Variable<FinalCustomCommandPlugin.HearThroughMode> =
        Variable(FinalCustomCommandPlugin.HearThroughMode.BGM)
    /**
     * PublishSubject keeps no replay: only emissions made after subscribing are delivered, unlike
     * the Variable fields.
     */
    val hearThroughModeEvent: PublishSubject<Boolean> = PublishSubject.create()
    val voicePromptLanguage: Variable<FinalCustomCommandPlugin.VoicePromptLanguage> =
        Variable(FinalCustomCommandPlugin.VoicePromptLanguage.JAPANESE)
    val voicePromptSystemSound: Variable<Boolean> = Variable(false)
    val setVoicePromptLanguageEvent: PublishSubject<Boolean> = PublishSubject.create()
    val multiPointDeviceNum: Variable<Int> = Variable(0)
    /**
     * Starts as an empty byte array until device data is stored.
     */
    val multiPointDeviceInfo: Variable<ByteArray> = Variable(byteArrayOf())
}
