package validation

import android.content.Context
import com.toyotaconnected.share.R

/** Passes a complete security code: at least three digits, at most the card type's length. */
class CvvValidator(private val context: Context, private val maxLength: Int) : Validator {

    private var input: String = ""

    override fun setInput(input: String) {
        this.input = input
    }

    override fun isValid(): Boolean = input.length in 3..maxLength

    override fun getErrorMessage(): String? = context.getString(R.string.registration_error_card_cvv)
}
