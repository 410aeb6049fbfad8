/*
 * Builds a bottom sheet in two stages. First, create puts the texts, colours and flags into the
 * arguments bundle and keeps the cancel callback, option map and analytic tags in fields. The
 * caller then sets the buttons and checkboxes through setters. Later, onCreateView reads all of
 * these and fills the layout. A click on a parking option hands its feedback value to each
 * DebouncingButton among the buttons.
 */
package com.lordedex.massiv.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.api.impl.enums.ParkedLocationFeedback
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R

/**
 * A bottom sheet of choices: a title and message, optional checkboxes and parking-location options,
 * the caller's buttons, and a last (cancel-styled) button that runs [onCancel]. A chosen parking
 * option is handed to every button as its location feedback.
 */
class ActionSheetFragment : BottomSheetDialogFragment() {

    /**
     * These fields are not in the arguments bundle, since lambdas and views don't go in one; an
     * instance the system recreates starts with them null or empty.
     */
    private var onCancel: (() -> Any?)? = null
    private var locationOptions: Map<String, String>? = null
    private var analyticTags: Map<String, Any?>? = null
    private var buttons: List<View> = emptyList()
    private var checkboxes: List<View> = emptyList()

    /**
     * Must be called before the view is created, because onCreateView is where these views are
     * added to the layout.
     */
    fun setButtons(buttons: List<View>) {
        this.buttons = buttons
    }

    fun setCheckboxes(checkboxes: List<View>) {
        this.checkboxes = checkboxes
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.action_sheet, container, false)
        val args = requireArguments()
        bindText(view.findViewById(R.id.action_sheet_title), args.getString(TITLE))
        bindText(view.findViewById(R.id.action_sheet_message), args.getString(MESSAGE))
        args.getString(SCREEN_ANALYTIC)?.let { Lordedex.sendAnalytics(it) }

        val checkboxLayout = view.findViewById<LinearLayout>(R.id.action_sheet_checkboxes)
        // Each view is detached from any former parent first, because a view that still has a
        // parent cannot be added to another one.
        checkboxes.forEach { (it.parent as? ViewGroup)?.removeView(it); checkboxLayout.addView(it) }

        val options = view.findViewById<RadioGroup>(R.id.action_sheet_options)
        // A label gets a radio button only if it was passed and is also a key of locationOptions.
        // For example, option1 "Street" with the map {"Street" to "S"} gives one button that
        // reports code "S", and a label missing from the map is skipped.
        listOfNotNull(args.getString(OPTION_1), args.getString(OPTION_2)).forEach { label ->
            val code = locationOptions?.get(label) ?: return@forEach
            options.addView(RadioButton(context).apply {
                // Each radio button gets its own generated id so that the RadioGroup can keep a
                // single choice.
                id = View.generateViewId()
                text = label
                setOnClickListener { onLocationChosen(code) }
            })
        }

        val buttonLayout = view.findViewById<LinearLayout>(R.id.action_sheet_buttons)
        // Zero is create's default and means no background was given, so the buttons keep their
        // own.
        val buttonBackground = args.getInt(BUTTON_BACKGROUND)
        buttons.forEach {
            (it.parent as? ViewGroup)?.removeView(it)
            if (buttonBackground != 0) it.setBackgroundResource(buttonBackground)
            buttonLayout.addView(it)
        }

        val cancel = view.findViewById<Button>(R.id.action_sheet_cancel)
        val cancelText = args.getString(CANCEL_TEXT)
        // Without cancel text the cancel button is hidden, and its colours, analytic and callback
        // are never applied.
        if (cancelText == null) {
            cancel.visibility = View.GONE
        } else {
            cancel.text = cancelText
            if (args.getInt(CANCEL_BACKGROUND) != 0) cancel.setBackgroundResource(args.getInt(CANCEL_BACKGROUND))
            if (args.getInt(CANCEL_TEXT_COLOR) != 0) cancel.setTextColor(ContextCompat.getColor(requireContext(), args.getInt(CANCEL_TEXT_COLOR)))
            cancel.setOnClickListener {
                args.getString(CANCEL_ANALYTIC)?.let { event ->
                    Lordedex.sendAnalytics(event, event, analyticTags.orEmpty().mapValues { entry -> entry.value?.toString() ?: "" })
                }
                // The callback runs before the sheet is dismissed.
                onCancel?.invoke()
                dismiss()
            }
        }
        view.findViewById<View>(R.id.action_sheet_close).apply {
            // The close button dismisses the sheet without running onCancel or sending the cancel
            // analytic.
            visibility = if (args.getBoolean(CLOSABLE)) View.VISIBLE else View.GONE
            setOnClickListener { dismiss() }
        }
        return view
    }

    private fun onLocationChosen(code: String) {
        // The code is matched against the codes of ParkedLocationFeedback; an unknown code gives
        // null, which clears any earlier choice on the buttons.
        val feedback = ParkedLocationFeedback.values().firstOrNull { it.code == code }
        // Only buttons that are DebouncingButton receive the value; other views are left
        // untouched.
        buttons.forEach { (it as? DebouncingButton)?.locationFeedbackValue = feedback }
    }

    private fun bindText(view: TextView, text: String?) {
        view.text = text
        // Null or empty text hides the view so that it takes no space.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        private const val CANCEL_BACKGROUND = "cancel_background"
        private const val CANCEL_TEXT_COLOR = "cancel_text_color"
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val SCREEN_ANALYTIC = "screen_analytic"
        private const val CANCEL_TEXT = "cancel_text"
        private const val CANCEL_ANALYTIC = "cancel_analytic"
        private const val OPTION_1 = "option_1"
        private const val OPTION_2 = "option_2"
        private const val BUTTON_BACKGROUND = "button_background"
        private const val CLOSABLE = "closable"

        /**
         * [locationOptions] maps each option's label ([option1], [option2]) to its parking-location
         * code; [analyticTags] go with the cancel button's event.
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            cancelBackground: Int,
            cancelTextColor: Int,
            title: String?,
            message: String?,
            screenAnalytic: String?,
            cancelText: String?,
            cancelAnalytic: String?,
            onCancel: (() -> Any?)?,
            locationOptions: Map<String, String>? = null,
            option1: String? = null,
            option2: String? = null,
            analyticTags: Map<String, Any?>? = null,
            buttonBackground: Int = 0,
            closable: Boolean = false
        ): ActionSheetFragment = ActionSheetFragment().apply {
            // Only values a Bundle can hold go in here; the remaining inputs are set as fields
            // below.
            arguments = Bundle().apply {
                putInt(CANCEL_BACKGROUND, cancelBackground)
                putInt(CANCEL_TEXT_COLOR, cancelTextColor)
                putString(TITLE, title)
                putString(MESSAGE, message)
                putString(SCREEN_ANALYTIC, screenAnalytic)
                putString(CANCEL_TEXT, cancelText)
                putString(CANCEL_ANALYTIC, cancelAnalytic)
                putString(OPTION_1, option1)
                putString(OPTION_2, option2)
                putInt(BUTTON_BACKGROUND, buttonBackground)
                putBoolean(CLOSABLE, closable)
            }
            this.onCancel = onCancel
            this.locationOptions = locationOptions
            this.analyticTags = analyticTags
        }
    }
}
