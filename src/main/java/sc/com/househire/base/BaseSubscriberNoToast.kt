package sc.com.househire.base

import android.util.Log
import com.hazz.kotlinmvp.base.IBaseView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** An Observer that reports failures to onError(String) and shows no toast of its own. */
abstract class BaseSubscriberNoToast<T>(val view: IBaseView) : Observer<T> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        onError(e.message ?: e.toString())
    }

    open fun onError(msg: String) {
        Log.e("BaseSubscriber", msg)
        view.dismissLoading()
    }

    override fun onComplete() {
    }
}
