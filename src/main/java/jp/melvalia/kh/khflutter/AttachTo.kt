/*
 * Kotlin extension letting an RxJava subscription be chained into a CompositeDisposable that owns
 * its lifetime.
 */
package jp.melvalia.kh.khflutter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Adds the subscription to the container, so disposing the container ends it.
 */
internal fun Disposable.attachTo(disposables: CompositeDisposable) {
    disposables.add(this)
}
