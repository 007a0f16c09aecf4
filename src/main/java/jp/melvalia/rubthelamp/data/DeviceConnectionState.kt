/*
 * Tracks Bluetooth, profile and GAIA connection state. Plain flags sit in Variable holders, while
 * A2DP, headset and GAIA connection events go to BehaviorSubjects, so a late subscriber first
 * receives the most recent event. The observe helpers deliver on the Android main thread and add
 * each subscription to the caller's CompositeDisposable, which the caller must clear or dispose to
 * stop delivery.
 */
package jp.melvalia.rubthelamp.data

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class DeviceConnectionState {
    val isBluetoothEnabled: Variable<Boolean> = Variable(false)
    val isGAIASessionOpened: Variable<Boolean> = Variable(false)
    val isA2dpChanged: Variable<Boolean> = Variable(false)
    val a2dpSubject = BehaviorSubject.create<DeviceConnectionEvent>()
    val headsetSubject = BehaviorSubject.create<DeviceConnectionEvent>()
    val gaiaSubject = BehaviorSubject.create<DeviceConnectionEvent>()
    /**
     * These subjects start empty, so subscribers receive nothing until a first value is pushed.
     */
    val secondEarbudConnected = BehaviorSubject.create<Boolean>()
    val primaryEarbudPosition = BehaviorSubject.create<EarbudPosition>()
    val isMultiPointEnabled = BehaviorSubject.create<Boolean>()

    fun observeA2dpConnection(disposables: CompositeDisposable, onNext: (DeviceConnectionEvent) -> Unit) {
        a2dpSubject.observe(disposables, onNext)
    }
    fun observeHeadsetConnection(disposables: CompositeDisposable, onNext: (DeviceConnectionEvent) -> Unit) {
        headsetSubject.observe(disposables, onNext)
    }
    fun observeGaiaConnection(disposables: CompositeDisposable, onNext: (DeviceConnectionEvent) -> Unit) {
        gaiaSubject.observe(disposables, onNext)
    }

    fun Observable<DeviceConnectionEvent>.observe(disposables: CompositeDisposable, onNext: (DeviceConnectionEvent) -> Unit) {
        disposables.add(observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onNext(it)
            })
    }
}
