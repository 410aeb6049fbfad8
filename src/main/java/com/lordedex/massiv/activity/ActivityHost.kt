package com.lordedex.massiv.activity

/**
 * What a screen that runs requests offers to the helpers working for it: whether it is resumed and
 * online, where its messages and loaders go, and what happens when the session expires.
 * Implementers override the parts they have.
 */
interface ActivityHost {

    /** True while the device has a network connection. */
    val isConnected: Boolean
        get() = ActivityHostHelper.isConnected(this)

    fun isScreenResumed(): Boolean = true

    fun isResumedState(): Boolean = isScreenResumed()

    fun showMessage(messageResId: Int) {}

    fun showError(messageRes: Int) = showMessage(messageRes)

    fun showLoader(placement: Int) {}

    fun hideLoader() {}

    fun hideProgress() = hideLoader()

    /** The backend refused the session. */
    fun onAuthFailed() {}

    /** The outcome of a submitted form. */
    interface SubmitListener {
        fun onFailure()
        fun onSuccess()
    }
}
