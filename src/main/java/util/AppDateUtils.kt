package util

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as the customer types them: in the device locale's numeric date pattern, with a four-digit year. */
object AppDateUtils {

    /** The locale's numeric date pattern (e.g. MM/dd/yyyy), or its written-out pattern when [long]. */
    @JvmStatic
    fun getLocalPattern(long: Boolean): String {
        val format = DateFormat.getDateInstance(if (long) DateFormat.LONG else DateFormat.SHORT, Locale.getDefault())
        val pattern = (format as? SimpleDateFormat)?.toPattern() ?: "MM/dd/yyyy"
        if (long) return pattern
        return pattern.replace(Regex("y+"), "yyyy").replace(Regex("M+"), "MM").replace(Regex("d+"), "dd")
    }

    /** [text] read in the numeric pattern; anything else is refused. */
    @JvmStatic
    @Throws(ParseException::class)
    fun parse(text: String): Date =
        SimpleDateFormat(getLocalPattern(false), Locale.getDefault()).apply { isLenient = false }.parse(text.trim())
            ?: throw ParseException(text, 0)
}
