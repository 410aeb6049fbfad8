package com.lordedex.massiv.model

/** Where a block sits in a run of blocks: inside it, at its start, at its end, or alone. */
enum class TimeBlockState {
    DEFAULT, FIRST, LAST, FIRST_AND_LAST
}
