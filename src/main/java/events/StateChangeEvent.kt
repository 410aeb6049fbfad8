package events

import app.availability.RentalStateManager

/** The user's rental state changed. */
class StateChangeEvent(val state: RentalStateManager.RentalState)
