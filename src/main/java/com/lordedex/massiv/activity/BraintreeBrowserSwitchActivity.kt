/*
 * Adds a payment card along one of two paths. With card-form input, CalendarDialogHelper.addCard
 * stores it. With the URL of the returning card-check page, BrowserSwitchClient.complete takes the
 * token from it, and the query parameters that withCard appended choose the card's tag and default
 * flag for addPaymentCard. Both paths report through deliver. deliver finishes the instance in
 * active, or keeps the code in pendingResult when no instance is registered, and the next
 * recreated instance finishes with it in onCreate.
 */
package com.lordedex.massiv.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.config.CalendarDialogHelper
import com.braintreepayments.api.BrowserSwitchClient
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.bean.CreditCardInput
import com.toyotaconnected.share.R

/**
 * The Braintree card step: opened with the card form's input, or with the page of the processor's
 * card check (the browser switch) whose return carries the card's token. The card is then stored
 * on the backend; the result is RESULT_OK once it is.
 */
class BraintreeBrowserSwitchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered first, so that a callback arriving at any later point finds this instance.
        active = this
        // A recreated instance never restarts the request: it finishes with a result that arrived
        // while no instance was registered, or waits behind the progress for the callback still
        // running.
        if (savedInstanceState != null) {
            val result = pendingResult
            if (result != null) {
                pendingResult = null
                finishWith(result)
            } else {
                showProgress(R.string.progress_message_adding_card, false)
            }
            return
        }
        // A fresh start drops a result left over from an earlier run, so that result is not taken
        // for this one's.
        pendingResult = null
        showProgress(R.string.progress_message_adding_card, false)
        val card = intent.getSerializableExtra(EXTRA_CARD) as? CreditCardInput
        if (card != null) {
            CalendarDialogHelper().addCard(null, this, card, object : ActivityHost.SubmitListener {
                override fun onFailure() = deliver(Activity.RESULT_CANCELED)
                override fun onSuccess() = deliver(Activity.RESULT_OK)
            })
            return
        }
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        // A null token means the page returned without a card token, so no card is added.
        val token = BrowserSwitchClient().complete(url)
        if (token == null) {
            showMessage(R.string.card_authentication_exception)
            finishWith(Activity.RESULT_CANCELED)
            return
        }
        val uri = Uri.parse(url)
        // Without the tag parameter the card is PERSONAL. It is the default card only when the
        // parameter is exactly "true", which is how withCard writes it.
        val tag = uri.getQueryParameter(PARAM_TAG)?.let { CreditCard.CardTag.valueOf(it) } ?: CreditCard.CardTag.PERSONAL
        Lordedex.getInstance().addPaymentCard(this, token, uri.getQueryParameter(PARAM_DEFAULT) == "true", tag, {
            showMessage(it.message)
            deliver(Activity.RESULT_CANCELED)
        }) { deliver(Activity.RESULT_OK) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only while this is still the registered instance, so another instance's
        // registration is left in place.
        if (active === this) active = null
    }

    private fun finishWith(resultCode: Int) {
        hideProgress()
        setResult(resultCode)
        finish()
    }

    companion object {
        private const val EXTRA_URL = "com.toyotaconnected.share.BrowserSwitchUrl"
        private const val EXTRA_CARD = "com.toyotaconnected.share.CardInput"
        private const val PARAM_TAG = "card_tag"
        private const val PARAM_DEFAULT = "default"

        /**
         * Kept in the companion, so both values outlive any single instance; pendingResult holds
         * at most one result code.
         */
        private var active: BraintreeBrowserSwitchActivity? = null
        private var pendingResult: Int? = null

        /**
         * For example, if RESULT_OK arrives while active is null, pendingResult becomes RESULT_OK
         * and the next onCreate with saved state finishes with it.
         */
        private fun deliver(resultCode: Int) {
            val current = active
            if (current != null) current.finishWith(resultCode) else pendingResult = resultCode
        }

        /** Opens the processor's card-check page at [url]. */
        @JvmStatic
        fun newIntent(context: Context, url: String): Intent =
            Intent(context, BraintreeBrowserSwitchActivity::class.java).putExtra(EXTRA_URL, url)

        /** Adds the card the form collected. */
        @JvmStatic
        fun createIntent(context: Context?, input: CreditCardInput): Intent =
            Intent(context, BraintreeBrowserSwitchActivity::class.java).putExtra(EXTRA_CARD, input)

        /** [url] with the tag and default choice of [input], read back when the page returns. */
        @JvmStatic
        fun withCard(url: String, input: CreditCardInput): String =
            Uri.parse(url).buildUpon()
                .appendQueryParameter(PARAM_TAG, input.cardTag.name)
                .appendQueryParameter(PARAM_DEFAULT, input.isDefault.toString())
                .build().toString()
    }
}
