package app.config

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.gson.JsonParser
import com.lordedex.api.interfaces.Error
import com.lordedex.api.utils.error.exception.ServerException
import com.lordedex.massiv.fragment.BaseFragment
import com.toyotaconnected.share.R

/** The text of an error that the backend or the SDK reported, and the alert that shows it. */
object ApiErrorMessageHelper {

    /** Lets a caller adjust the message shown; the plain callback keeps it. */
    open class Callback {
        open fun onMessage(context: Context, message: String): String = message
    }

    /**
     * The backend's own message: the "detail" of its error body, or the first message it gives for
     * a field (e.g. {"email": ["..."]}); the general one when it sent none.
     */
    @JvmStatic
    fun getMessage(exception: ServerException, context: Context?): String {
        val body = exception.message
        val detail = try {
            val json = JsonParser.parseString(body)
            when {
                !json.isJsonObject -> null
                json.asJsonObject.has("detail") -> json.asJsonObject.get("detail").asString
                else -> json.asJsonObject.entrySet().firstOrNull()?.value?.let { if (it.isJsonArray) it.asJsonArray.firstOrNull()?.asString else it.asString }
            }
        } catch (e: RuntimeException) {
            null
        }
        return (detail ?: body).ifEmpty { context?.getString(R.string.something_went_wrong).orEmpty() }
    }

    @JvmStatic
    @JvmOverloads
    fun getErrorMessage(context: Context, error: Throwable?, callback: Callback = Callback()): String {
        val cause = if (error is Error) error.throwable else error
        val message = when {
            cause is ServerException -> getMessage(cause, context)
            !cause?.message.isNullOrEmpty() -> cause!!.message!!
            else -> context.getString(R.string.something_went_wrong)
        }
        return callback.onMessage(context, message)
    }

    /** An alert over [fragment] with the error's message and, under it, [details] when given. */
    @JvmStatic
    fun showApiError(error: Throwable?, fragment: Fragment, details: String?) {
        val context = fragment.context ?: return
        val message = getErrorMessage(context, error) + (details?.takeIf { it.isNotEmpty() }?.let { "\n$it" } ?: "")
        showAlert(fragment, context, message)
    }

    /** An alert over [fragment] with [message], or the message of [exception] when none is given. */
    @JvmStatic
    fun show(exception: Throwable?, fragment: Fragment, message: String?) {
        val context = fragment.context ?: return
        showAlert(fragment, context, message?.takeIf { it.isNotEmpty() } ?: getErrorMessage(context, exception))
    }

    private fun showAlert(fragment: Fragment, context: Context, message: String) {
        (fragment as? BaseFragment)?.hideProgress()
        AlertDialogHelper.create(context, context.getString(R.string.error), message, context.getString(R.string.ok)).show()
    }
}
