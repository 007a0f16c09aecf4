/*
 * Holds the device's configurable settings as observable state, with most of the logic in per-bank
 * equalizer data. The selected bank lives in eqBank and the band sets for each bank live in a
 * private map subject; eqBandInfo combines the two so subscribers see the set for whichever bank
 * is current. Band edits go through updateEqBandConfigurations, which always writes to the bank
 * selected at that moment, so changeEqBank must run before edits meant for a new bank. The
 * remaining fields are independent setting holders with defaults.
 */
package jp.melvalia.rubthelamp.data

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Filter
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.FinalCustomCommandPlugin

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class DeviceConfiguration {
    val toneFilterUpdatingStatus: Variable<Int> = Variable(0)
    val eqBank: BehaviorSubject<PreSet> = BehaviorSubject.createDefault(PreSet(0))
    /**
     * Keyed by PreSet; a bank with no entry yet reads as an empty EqBandSet in both eqBandInfo and
     * getCurrentEqBandSet.
     */
    private val eqBandTable: BehaviorSubject<Map<PreSet, EqBandSet>> =
        BehaviorSubject.createDefault(mapOf())
    var eqBandTableTemp: EqBandSet = EqBandSet()

    var setBankMode: Boolean = false
    /**
     * switchMap drops the previous bank's mapping on each bank change; since both sources are
     * BehaviorSubjects, a new subscriber gets the current bank's set at once and then each later
     * table update.
     */
    val eqBandInfo: Observable<EqBandSet> = eqBank.switchMap { c ->
        eqBandTable.map { t -> t[c] ?: EqBandSet() }
    }
    /**
     * Synchronous snapshot for callers outside Rx; falls back to bank 0 when eqBank holds no
     * value.
     */
    fun getCurrentEqBandSet(): EqBandSet {
        return eqBandTable.value?.get(eqBank.value ?: PreSet(0)) ?: EqBandSet()
    }

    val bandChanged: PublishSubject<IntArray> = PublishSubject.create()
    /**
     * Starts at -1, unlike the other numeric settings, which start at 0.
     */
    val volumeStep: Variable<Int> = Variable(-1)
    val volumeStepMode: Variable<Boolean> = Variable(false)
    val volumeStepUserMode: Variable<FinalCustomCommandPlugin.VolumeStepUserMode> =
        Variable(FinalCustomCommandPlugin.VolumeStepUserMode.OFF)
    val highDefinitionMode: Variable<FinalCustomCommandPlugin.HighDefinitionMode> =
        Variable(FinalCustomCommandPlugin.HighDefinitionMode.OFF)
    val soundOptimizeMode: Variable<FinalCustomCommandPlugin.SoundOptimizeMode> =
        Variable(FinalCustomCommandPlugin.SoundOptimizeMode.OFF)
    val soundOptimizeEnable: Variable<Int> = Variable(0)
    val touchOperationMode: Variable<FinalCustomCommandPlugin.TouchOperationMode> =
        Variable(FinalCustomCommandPlugin.TouchOperationMode.OFF)
    val ledSetting: Variable<FinalCustomCommandPlugin.LEDSetting> =
        Variable(FinalCustomCommandPlugin.LEDSetting.OFF)
    val autoPowerOffMode: Variable<FinalCustomCommandPlugin.AutoPowerOffMode> =
        Variable(FinalCustomCommandPlugin.AutoPowerOffMode.OFF)
    val voiceGuidanceVolume: Variable<FinalCustomCommandPlugin.VoiceGuidanceVolume> =
        Variable(FinalCustomCommandPlugin.VoiceGuidanceVolume.OFF)
    val toneSoundVolume: Variable<FinalCustomCommandPlugin.ToneSoundVolume> =
        Variable(FinalCustomCommandPlugin.ToneSoundVolume.OFF)
    val volumeStepPattern: Variable<Int> = Variable(0)
    val asmrMode: Variable<Boolean> = Variable(false)
    val uiOperation: Variable<Int> = Variable(0)
    val sleepMode: Variable<List<Int>> = Variable(listOf(0, 0, 0))
    val promptVolume: Variable<Int> = Variable(0)
    val gamingMode: Variable<Boolean> = Variable(false)
    val userPowerOff: Variable<Boolean> = Variable(false)
    val eqPreset: Variable<Int> = Variable(0)



    /**
     * Emitting a new bank makes eqBandInfo switch to that bank's entry and directs later band
     * edits to it.
     */
    fun changeEqBank(bank: Int) {
        eqBank.onNext(PreSet(bank))
    }

    /**
     * Wraps one band edit in a BandInfo with the third field fixed at 0.0 and Filter.ALL_PASS_1,
     * then applies it to the current bank.
     */
    fun updateEqBand(id: Int, freq: Int, gain: Double) {
        updateEqBandConfigurations(
            listOf(
                BandInfo(
                    id,
                    freq,
                    0.0,
                    Filter.ALL_PASS_1,
                    gain
                )
            )
        )
    }

    fun updateEqBandConfigurations(bandInfo: List<BandInfo>) {
        // eqBank is created with a default, so this throws only if the subject has terminated.
        val curBank = eqBank.value ?: throw IllegalStateException()
        val curBankData = eqBandTable.value?.get(curBank) ?: EqBandSet(curBank)
        val updatedBankData = curBankData.updateBand(bandInfo)
        // The map is copied rather than edited in place, so each emission is a new map instance
        // and maps already delivered to subscribers stay unchanged.
        eqBandTable.value?.toMutableMap()?.apply {
            put(curBank, updatedBankData)
        }?.let {
            // bank 0x3F is also cached in eqBandTableTemp
            if (curBank.value == 0x3F) {
                eqBandTableTemp = updatedBankData
            }
            eqBandTable.onNext(it)
        } ?: throw IllegalStateException()

    }


}
