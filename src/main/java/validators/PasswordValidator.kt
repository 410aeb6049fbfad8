/*
 * isValid does all the work: it derives six flags from the current input, reports them to the
 * listener, then combines them with the rules' require switches. setInput only stores text, so the
 * listener hears nothing until isValid is called.
 */
package validators

import com.lordedex.massiv.validation.PasswordRules
import validation.Validator

/**
 * Checks a password against the market's password rules and tells the listener, on each input,
 * which requirements the password meets. Until rules are set every password passes.
 */
class PasswordValidator(private val errorMessage: String?) : Validator {

    interface Listener {
        fun onPasswordRequirementsChanged(
            lowercase: Boolean,
            uppercase: Boolean,
            number: Boolean,
            special: Boolean,
            minchars: Boolean,
            maxchars: Boolean
        )
    }

    private var listener: Listener? = null
    private var passwordRules: PasswordRules? = null
    private var input: String = ""

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setPasswordRules(passwordRules: PasswordRules) {
        this.passwordRules = passwordRules
    }

    override fun setInput(input: String) {
        this.input = input
    }

    override fun isValid(): Boolean {
        // Without rules nothing is computed and the listener is not called.
        val rules = passwordRules ?: return true
        val lowercase = input.any { it.isLowerCase() }
        val uppercase = input.any { it.isUpperCase() }
        val number = input.any { it.isDigit() }
        // Special means any character that is not a letter, digit or whitespace, so a space never
        // counts.
        val special = input.any { !it.isLetterOrDigit() && !it.isWhitespace() }
        val minChars = input.length >= rules.minChars
        // A maxChars of zero or less means no upper limit.
        val maxChars = rules.maxChars <= 0 || input.length <= rules.maxChars
        listener?.onPasswordRequirementsChanged(lowercase, uppercase, number, special, minChars, maxChars)
        // The four character kinds matter only when required, but both length checks always apply;
        // with minChars 8, "abc" fails even when every require switch is off.
        return (!rules.requireLowercase || lowercase) &&
            (!rules.requireUppercase || uppercase) &&
            (!rules.requireNumber || number) &&
            (!rules.requireSpecial || special) &&
            minChars && maxChars
    }

    override fun getErrorMessage(): String? = errorMessage
}
