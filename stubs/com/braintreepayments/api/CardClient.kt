// Stand-in for the card processor's client SDK (Braintree, com.braintreepayments.api), which needs
// the processor's servers: it checks a card as the processor would (card number checksum, expiry
// date, security code) and hands back a token for it; the app stores the card on its backend with
// that token. A browser-switch page of the processor is a URL carrying the token, which
// BrowserSwitchClient reads back.
package com.braintreepayments.api

import java.util.Calendar

/** Raised when the processor declines a card. */
class CardDeclinedException(message: String) : Exception(message)

class CardClient(private val authorization: String) {

    /**
     * The token of a valid card, naming its brand and last four digits (e.g. "tok_visa_4242");
     * [expiration] is "MM/YY". A card that fails a check is declined.
     */
    @Throws(CardDeclinedException::class)
    fun tokenize(number: String, expiration: String, cvv: String): String {
        if (authorization.isEmpty()) throw CardDeclinedException("Missing authorization.")
        val digits = number.filter { it.isDigit() }
        if (digits.length !in 12..19 || !passesChecksum(digits)) throw CardDeclinedException("Invalid card number.")
        if (isExpired(expiration)) throw CardDeclinedException("The card has expired.")
        if (!cvv.matches(Regex("\\d{3,4}"))) throw CardDeclinedException("Invalid security code.")
        val brand = when {
            digits.startsWith("4") -> "visa"
            digits.matches(Regex("^(5[1-5]|2[2-7]).*")) -> "mastercard"
            digits.matches(Regex("^3[47].*")) -> "amex"
            else -> "card"
        }
        return "tok_${brand}_${digits.takeLast(4)}"
    }

    /** The processor's card-check page for [token], opened through the browser switch. */
    fun verificationUrl(token: String): String = "$VERIFY_URL?token=$token"

    private fun passesChecksum(digits: String): Boolean {
        var sum = 0
        digits.reversed().forEachIndexed { i, c ->
            var d = c - '0'
            if (i % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }

    private fun isExpired(expiration: String): Boolean {
        val parts = expiration.split("/")
        if (parts.size != 2) return true
        val month = parts[0].trim().toIntOrNull() ?: return true
        var year = parts[1].trim().toIntOrNull() ?: return true
        if (month !in 1..12) return true
        if (year < 100) year += 2000
        val now = Calendar.getInstance()
        val current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        return year * 12 + month < current
    }

    companion object {
        const val VERIFY_URL = "braintree-standin://card-verification"
    }
}

/** The return from the processor's page: the token that the page was opened for. */
class BrowserSwitchClient {
    fun complete(url: String): String? =
        if (url.startsWith(CardClient.VERIFY_URL)) android.net.Uri.parse(url).getQueryParameter("token") else null
}
