package com.lordedex.api.impl.responses

/**
 * The role a request is made in; sent as the "role" query parameter.
 */
enum class Role(private val value: String) {
    CUSTOMER("customer"),
    ANONYMOUS("anonymous");

    override fun toString(): String = value
}
