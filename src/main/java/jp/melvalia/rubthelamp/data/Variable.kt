/*
 * Holds one value and pushes every change to subscribers through a BehaviorSubject, so each new
 * subscriber first receives the current value. Writes go through the synchronized setter, which
 * assigns and emits under one lock, and observe delivers values on the Android main thread.
 */
package jp.melvalia.rubthelamp.data

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class Variable<T : Any>(private val initialValue: T) {
    /**
     * Serialized so that emissions from different threads reach subscribers one at a time.
     */
    private val subject: Subject<T> = BehaviorSubject.createDefault(initialValue).toSerialized()

    var value: T = initialValue
        @Synchronized get
        /**
         * Emitting while holding the lock keeps the emission order the same as the assignment
         * order.
         */
        @Synchronized private set(value) {
            field = value
            subject.onNext(value)
        }

    fun update (value: T) { this.updateValue(value) }

    fun updateValue(value: T) { this.value = value }

    /**
     * Emits initialValue again even when the value already equals it, since no equality check is
     * made.
     */
    fun reset() = updateValue(initialValue)

    fun asObservable(): Observable<T> = subject

    fun observe(disposables: CompositeDisposable? = null, onNext: (T) -> Unit) {
        this.asObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                null
            }
            .subscribe {
                onNext(it)
            }.let {
                // With no container passed, the Disposable is dropped and the caller keeps no
                // handle to end this subscription.
                disposables?.add(it)
            }
    }

    /**
     * Does the same as observe; the first call of block comes from the subject replaying its
     * current value.
     */
    fun firstCheckObserve(disposables: CompositeDisposable? = null, block: (T) -> Unit) {
        this.observe(disposables, block)
    }
}
