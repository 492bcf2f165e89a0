/*
 * Wraps any request error as a BaseServerBean with code -1 and the exception's message, or its
 * toString when that is null; the default handler only logs it under the Context's class name, so
 * subclasses override it to react.
 */
package sc.com.househire.api

import android.content.Context
import android.util.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import sc.com.househire.base.BaseServerBean

/** Hands a successful answer to doSuccess; a failed request reaches onError(Throwable), then onError(BaseServerBean). */
abstract class CommObserver<T : Any>(val context: Context) : Observer<T> {
    abstract fun doSuccess(t: T)

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        doSuccess(t)
    }

    override fun onError(e: Throwable) {
        onError(BaseServerBean(-1, e.message ?: e.toString()))
    }

    open fun onError(error: BaseServerBean) {
        Log.e("CommObserver", context.javaClass.simpleName + ": " + error.code + " " + error.msg)
    }

    override fun onComplete() {
    }
}
