package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatImageView
import app.config.AppConfig

/**
 * An image view that acts as a button for an options menu item. The bound menu item gives the view its id, icon
 * and content description, and clicks on the view are relayed to that menu item.
 */
class ActionButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clickListener: OnClickListener
    private var menu: Menu? = null
    private var selectedItem: MenuItem? = null
    /**
     * Binds this to the option menu item with the given id. This provides the icon and metadata that is rendered by this
     * view.
     */
    fun bindMenuItem(menu: Menu, itemId: Int) {
        this.menu = menu
        this.selectedItem = menu.findItem(itemId)
        // The view takes the requested id even when findItem returns null. In that case the icon
        // and content description are set to null.
        this.id = itemId
        // Set the icon/image.
        setImageDrawable(selectedItem?.icon)

        // Set the description for accessibility.
        contentDescription = selectedItem?.title
    }

    companion object {
        private const val SWITCHER_RIGHT_PADDING = 24
        private const val REGULAR_RIGHT_PADDING = 16
    }

    init {
        // Clicks do nothing until bindMenuItem has found an item in a menu.
        clickListener = OnClickListener {
            // Routes the image click to the mapped menu item.
            if (selectedItem != null) {
                val itemId = selectedItem!!.itemId
                if (menu != null) {
                    // Dispatches the click as though the menu item itself had been selected, with
                    // no extra flags.
                    menu!!.performIdentifierAction(itemId, 0)
                }
            }
        }
        setOnClickListener(clickListener)
        // setPadding takes raw pixels. Right padding is 16 when switcherEnabled is true and
        // 24 otherwise.
        if (AppConfig.switcherEnabled) {
            setPadding(0, 0, REGULAR_RIGHT_PADDING, 0)
        } else {
            setPadding(0, 0, SWITCHER_RIGHT_PADDING, 0)
        }
    }
}
