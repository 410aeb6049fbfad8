// Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction (Google Places
// SDK, which needs Play services and is not served by a registry here): one place suggestion of an
// autocomplete search, its main text and the rest of its description.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle

class AutocompletePrediction(
    val placeId: String,
    private val primaryText: String,
    private val secondaryText: String
) {
    /** The main text; [matchStyle] is applied to the whole text when given. */
    fun getPrimaryText(matchStyle: CharacterStyle?): SpannableString = styled(primaryText, matchStyle)

    fun getSecondaryText(matchStyle: CharacterStyle?): SpannableString = styled(secondaryText, matchStyle)

    private fun styled(text: String, matchStyle: CharacterStyle?): SpannableString {
        val spannable = SpannableString(text)
        if (matchStyle != null) {
            spannable.setSpan(CharacterStyle.wrap(matchStyle), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }
}
