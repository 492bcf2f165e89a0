/*
 * Callbacks a screen offers for showing and hiding loading, and for toasts.
 */
package com.hazz.kotlinmvp.base

interface IBaseView {
    fun showLoading()

    fun showLoading(loadingText: String)

    fun dismissLoading()

    fun toast(str: String)
}
