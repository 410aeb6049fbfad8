package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One page of a paged backend list: the total count, the link to the next page and this page's
 * results.
 */
open class Paginated<T>(
    @Expose @SerializedName("count") val objectCount: Long?,
    @Expose @SerializedName("next") val next: String?,
    @Expose @SerializedName("results") val results: List<T>
)
