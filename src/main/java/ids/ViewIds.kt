package ids

import com.toyotaconnected.share.R

/** The views of the add-card sheet that its code looks up. */
object ViewIds {
    val cardEntryParent = R.id.card_entry_parent
    val cardContainer = R.id.card_container
    val closeButton = R.id.add_card_close_button
    val dismissArea = R.id.add_card_dismiss_area
}
