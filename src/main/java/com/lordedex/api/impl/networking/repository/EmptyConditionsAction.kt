package com.lordedex.api.impl.networking.repository

/**
 * An empty Action for posting [Vehicle] conditions.
 */
internal object EmptyConditionsAction : () -> Unit {
    /**
     * Does nothing on completion; one shared instance serves every caller.
     */
    override fun invoke() {}
}
