/*
 * Carries the state of a firmware upgrade: the current state and progress as Variables, the chosen
 * firmware file, and PublishSubjects that signal finish, confirmation requests, errors,
 * upgradability and abort. Each observe method subscribes the caller's callback and adds the
 * subscription to the caller's CompositeDisposable. Clearing or disposing that container stops
 * delivery.
 */
package jp.melvalia.rubthelamp.data

import android.net.Uri

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import jp.melvalia.lib.baristacore.BaristaUpgrade

class DeviceUpgradeState {
    val state = Variable(BaristaUpgrade.State.NONE)
    val progress = Variable<Pair<Float, Int>>(0f to 0)

    var selectedFirmwareName: Uri? = null

    /**
     * Subjects do not replay events, so an observer misses anything emitted before it subscribes.
     * Observers must be registered before the events they need are sent.
     */
    val finishSubject: PublishSubject<Unit> = PublishSubject.create()
    val requestConfirmationSubject: PublishSubject<BaristaUpgrade.Confirmation> = PublishSubject.create()
    val errorSubject: PublishSubject<Pair<BaristaUpgrade.Error, Int>> = PublishSubject.create()
    val upgradableSubject: PublishSubject<Boolean> = PublishSubject.create()
    val abortSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Only state and progress are reset here; selectedFirmwareName and the existing subscriptions
     * are left unchanged.
     */
    fun reset() {
        state.reset()
        progress.reset()
    }

    fun observeRequestConfirmation(disposables: CompositeDisposable, onNext: (BaristaUpgrade.Confirmation) -> Unit) {
        // observeOn moves delivery to the main thread, so onNext can touch views even when the
        // subject is fed from a background thread.
        disposables.add(
                requestConfirmationSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { onNext(it) }
        )
    }

    fun observeFinish(disposables: CompositeDisposable, onNext: (Unit) -> Unit) {
        disposables.add(
                finishSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { onNext(it) }
        )
    }

    fun observeError(disposables: CompositeDisposable, onNext: (Pair<BaristaUpgrade.Error, Int>) -> Unit) {
        disposables.add(
                errorSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { onNext(it) }
        )
    }

    fun observeUpgradable(disposables: CompositeDisposable, onNext: (Boolean) -> Unit) {
        disposables.add(
                upgradableSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { onNext(it) }
        )
    }

    fun observeAbort(disposables: CompositeDisposable, onNext: (Unit) -> Unit) {
        disposables.add(
                abortSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { onNext(it) }
        )
    }
}
