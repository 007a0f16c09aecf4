/*
 * Pushes values from reactive sources to a Flutter method channel, each under the method name it
 * was bound with. Bound sources are also kept in two tables, so sync() can later resend their
 * current values. The subscriptions made for Observable and BehaviorSubject sources are added to
 * the shared CompositeDisposable. clean() only empties the tables and does not touch those
 * subscriptions.
 */
package jp.melvalia.kh.khflutter

import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import jp.melvalia.rubthelamp.data.Variable

internal class BaristaMethodChannel(
    private val channel: MethodChannel,
    private val disposables: CompositeDisposable
) {

    /**
     * Keyed by method name, so binding a name again replaces what sync() resends, while the
     * earlier subscription stays active.
     */
    private val variableTable = mutableMapOf<String, Variable<*>>()

    private val behaviorSubjectTable = mutableMapOf<String, BehaviorSubject<*>>()

    fun bind(methodName: String, observable: Variable<*>) {
        variableTable[methodName] = observable
        observable.observe(disposables) {
            it.invokeMethod(methodName)
        }
    }

    fun bind(methodName: String, observable: BehaviorSubject<*>) {
        behaviorSubjectTable[methodName] = observable
        // Flutter takes channel calls on the main thread only, whichever thread emitted.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe {
            it.invokeMethod(methodName)
        }.attachTo(disposables)
    }

    // Routes the stream through a BehaviorSubject so that sync() can resend its latest value.
    fun <T : Any> bind(methodName: String, observable: Observable<T>) {
        val subject = BehaviorSubject.create<T>()
        observable.subscribe {
            subject.onNext(it)
        }.attachTo(disposables)
        bind(methodName, subject)
    }

    // Resends the current value of every bound source to the channel.
    fun sync() {
        variableTable.forEach { (methodName, variable) ->

            variable.value.invokeMethod(methodName)
        }
        behaviorSubjectTable.forEach { (methodName, subject) ->
            subject.value.invokeMethod(methodName)
        }
    }

    fun clean() {
        variableTable.clear()
        behaviorSubjectTable.clear()
    }

    /**
     * Null values, such as a BehaviorSubject's value before its first emission, are skipped rather
     * than sent.
     */
    private fun Any?.invokeMethod(name: String) {
        if (this == null) return
        channel.invokeMethod(name, this)
    }

}
