package fm

/**
 * Removes from typed text the characters a form field does not take: anything but letters, marks,
 * digits, spaces and the punctuation of names, addresses and e-mail addresses.
 */
object InputSanitizer {
    private val disallowed = Regex("[^\\p{L}\\p{M}\\p{N} .,'@_+&/#-]")

    @JvmStatic
    fun sanitize(input: String): String = input.replace(disallowed, "")
}
