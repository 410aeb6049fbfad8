/*
 * Holds timing limits that Gson reads from JSON for scheduling a rental. Start block time and
 * maximum start datetime stay as raw strings, while block size, maximum block count and minimum
 * duration are ints.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ScheduledRentalDateTimeDetails(
    @SerializedName("start_block_time")
    @Expose
    val startBlockTime: String,

    @SerializedName("maximum_start_datetime")
    @Expose
    val maxStartDatetime: String,

    @SerializedName("block_size_in_minutes")
    @Expose
    val blockSizeInMinutes: Int,

    @SerializedName("max_number_blocks_allowed")
    @Expose
    val maxNumberBlocksAllowed: Int,

    @SerializedName("min_rental_duration")
    @Expose
    val minRentalDuration: Int,
)
