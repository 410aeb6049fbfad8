package validation

import android.content.Context
import com.toyotaconnected.share.R

/** Passes a security code no longer than the card type allows. */
class CvvLengthValidator(private val context: Context, private val maxLength: Int) : Validator {

    private var input: String = ""

    override fun setInput(input: String) {
        this.input = input
    }

    override fun isValid(): Boolean = input.length <= maxLength

    override fun getErrorMessage(): String? = context.getString(R.string.registration_error_card_cvv)
}
