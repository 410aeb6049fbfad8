/*
 * Fills five fixed text slots of the info_sheet layout and moves the caller's button views into
 * its button row. The texts travel in the arguments, while the buttons are held only in a field.
 * setButtons must therefore be called before the view is created.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.toyotaconnected.share.R

/** A sheet of parking rules (headline, introduction, points, two notes) over the caller's buttons. */
class InfoSheetFragment : BottomSheetDialogFragment() {

    private var buttons: List<View> = emptyList()

    fun setButtons(buttons: List<View>) {
        this.buttons = buttons
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.info_sheet, container, false)
        val texts = requireArguments().getStringArray(TEXTS).orEmpty()
        // The id order matches the order in which newInstance stores the texts. A missing entry
        // leaves that slot's text null, so with no array at all every slot is blank.
        listOf(R.id.info_sheet_headline, R.id.info_sheet_introduction, R.id.info_sheet_points, R.id.info_sheet_note_1, R.id.info_sheet_note_2)
            .forEachIndexed { i, id -> view.findViewById<TextView>(id).text = texts.getOrNull(i) }
        val buttonLayout = view.findViewById<LinearLayout>(R.id.info_sheet_buttons)
        // A view can have only one parent, so each button is detached from any earlier parent
        // before being added here.
        buttons.forEach { (it.parent as? ViewGroup)?.removeView(it); buttonLayout.addView(it) }
        return view
    }

    companion object {
        private const val TEXTS = "texts"

        @JvmStatic
        fun newInstance(headline: String, introduction: String, points: String, note1: String, note2: String) =
            InfoSheetFragment().apply {
                arguments = Bundle().apply { putStringArray(TEXTS, arrayOf(headline, introduction, points, note1, note2)) }
            }
    }
}
