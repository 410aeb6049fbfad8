package events

import com.lordedex.api.impl.responses.Vehicle

/** A vehicle was chosen on the home map, from its marker or for the customer from the list. */
class VehicleSelectedEvent(val selection: Selection) {
    class Selection(val vehicle: Vehicle, val source: Source) {
        enum class Source { LIST, MARKER }
    }
}

/** The home map's vehicle selection was cleared. */
class SelectionResetEvent
