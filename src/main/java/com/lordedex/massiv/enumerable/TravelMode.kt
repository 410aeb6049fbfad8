package com.lordedex.massiv.enumerable

/** How a route is travelled, as the directions service names it. */
enum class TravelMode(val value: String) {
    WALKING("walking"),
    DRIVING("driving")
}
