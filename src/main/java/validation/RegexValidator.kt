package validation

/** Passes an input that matches the whole [pattern]. */
class RegexValidator(pattern: String, private val errorMessage: String?) : Validator {

    private val regex = Regex(pattern)
    private var input: String = ""

    override fun setInput(input: String) {
        this.input = input
    }

    override fun isValid(): Boolean = regex.matches(input)

    override fun getErrorMessage(): String? = errorMessage
}
