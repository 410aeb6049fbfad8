package viewdata

import com.lordedex.massiv.model.TimeBlockState
import java.io.Serializable
import java.util.Date

/**
 * One block of a station's timeline for a vehicle type: when it starts, whether the vehicle type is
 * taken then, and how it is drawn (whether it lies in the chosen range and where in that range).
 * The calendar, the day/time picker and the timeline screen all read this one class.
 */
data class CalendarTimeBlock(
    val time: Date,
    val isUnavailable: Boolean = false,
    val subtitle: String? = null,
    var isChosen: Boolean = false,
    var state: TimeBlockState = TimeBlockState.DEFAULT
) : Serializable {

    /** A block is drawn when it is chosen or taken. */
    val isVisible: Boolean
        get() = isChosen || isUnavailable

    fun getDate(): Date = time

    fun isSelected(): Boolean = isChosen

    fun setSelected(selected: Boolean) {
        isChosen = selected
    }

    fun setPosition(position: TimeBlockState) {
        state = position
    }
}
