package com.lordedex.massiv.fragment

// True only when both texts are set and non-empty
fun TwoTextSource.areBothSet(): Boolean {
    // Null and empty count alike. A text holding only spaces still counts as set.
    return !this.url.isNullOrEmpty() && !this.title.isNullOrEmpty()
}
