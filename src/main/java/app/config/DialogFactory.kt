/*
 * Builds the full-screen progress and message dialogs for the app. Every public factory function
 * passes its arguments to the private buildDialog, which creates an AppDialog with a translucent
 * no-title theme and fills a FullScreenProgressBinding: icon texts, business logo, business name
 * and the main text line. The context parameters are nullable but force-unwrapped, so a null
 * context throws a NullPointerException before any dialog exists.
 */
package app.config

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import app.binding.FullScreenProgressBinding
import app.webdialog.AppDialog
import com.toyotaconnected.share.R
import com.squareup.picasso.Picasso

object DialogFactory {
    /**
     * Each optional section is set only when its inputs are complete. The icon row is filled only
     * when both texts and the drawable are non-null. The logo is shown only for a non-empty URL
     * with showLogo true. The business name is shown whenever it is non-null, even when empty. The
     * main text line gets the message, or the title when the message is empty.
     */
    private fun buildDialog(
        context: Context?,
        title: String,
        message: String = "",
        timeout: Long? = null,
        action: (() -> Unit)? = null,
        primaryIconText: String? = null,
        secondaryIconText: String? = null,
        icon: Drawable? = null,
        logoUrl: String? = null,
        businessName: String? = null,
        showLogo: Boolean = false
    ): Dialog {
        // The timeout and action are passed to AppDialog unchanged, and the same theme is used for
        // every dialog built here.
        val dialog = AppDialog(
            context!!,
            android.R.style.Theme_Translucent_NoTitleBar,
            timeout,
            action
        )

        val binding = FullScreenProgressBinding.inflate(LayoutInflater.from(context))
        if (primaryIconText != null && secondaryIconText != null && icon != null) {
            binding.progressBarText.text = primaryIconText
            binding.progressBarText2.text = secondaryIconText
            binding.progressIcon.setImageDrawable(icon)
        }
        if (!logoUrl.isNullOrEmpty() && showLogo) {
            binding.businessLogo.visibility = View.VISIBLE
            // Picasso loads the image asynchronously, so the dialog can appear before the logo has
            // loaded.
            Picasso.with(context).load(logoUrl).into(binding.businessLogo)
        } else {
            binding.businessLogo.visibility = View.GONE
        }
        if (businessName != null) {
            binding.businessNameText.visibility = View.VISIBLE
            binding.businessNameText.text = businessName
        } else {
            binding.businessNameText.visibility = View.GONE
        }
        // For example, ("Done", "") shows "Done", while ("Done", "Saved") shows "Saved".
        binding.progressBarTitle.text = if (message.isNotEmpty()) message else title
        dialog.setContentView(binding.root)
        return dialog
    }

    /**
     * The title resource appears only if the loading_message resource is empty, because a
     * non-empty message replaces it.
     */
    fun createLoadingDialog(context: Context?): Dialog {
        return buildDialog(
            context,
            context!!.resources.getString(R.string.progress_loading_title),
            context.resources.getString(R.string.loading_message)
        )
    }

    fun createTitleDialog(context: Context?, titleResourceId: Int): Dialog {
        return buildDialog(context, context!!.getString(titleResourceId))
    }

    fun createTitleDialogWithAction(
        context: Context?,
        titleResourceId: Int,
        timeout: Long?,
        action: (() -> Unit)?
    ): Dialog {
        return buildDialog(context, context!!.getString(titleResourceId), timeout = timeout, action = action)
    }

    /**
     * Because the strings and the drawable are always passed together here, the icon row is
     * filled. If getDrawable returns null, the row is left as inflated.
     */
    fun createDialogWithIcon(
        context: Context?, titleResourceId: Int, str1: String, str2: String,
        iconId: Int
    ): Dialog {
        return buildDialog(
            context, context!!.getString(titleResourceId), primaryIconText = str1,
            secondaryIconText = str2, icon = context.getDrawable(iconId)
        )
    }

    fun createMessageDialog(context: Context?, title: String, message: String): Dialog {
        return buildDialog(context, title, message)
    }

    fun createMessageDialogWithAction(
        context: Context?,
        title: String,
        message: String,
        timeout: Long?,
        action: (() -> Unit)?
    ): Dialog {
        return buildDialog(context, title, message, timeout, action)
    }

    fun createDetailDialog(
        context: Context?,
        title: String,
        str1: String,
        str2: String,
        showLogo: Boolean
    ): Dialog {
        // No message is passed, so the title is always the text shown. str1 is the logo URL and
        // str2 is the business name.
        return buildDialog(context, title, logoUrl = str1, businessName = str2, showLogo = showLogo)
    }

    /** The note that the profile was switched, closing on its own after a moment. */
    fun createProfileDialog(context: Context?, title: String, icon: Int, message: String, isBusiness: Boolean): Dialog {
        // A timeout is passed with no action.
        return buildDialog(context, title, message, timeout = PROFILE_DIALOG_TIMEOUT_MILLIS)
    }

    /**
     * Value in milliseconds, used only for the profile dialog.
     */
    private const val PROFILE_DIALOG_TIMEOUT_MILLIS = 2000L
}
