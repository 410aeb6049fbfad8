package com.lordedex.massiv.fragment

// True only when both texts are set and non-empty
fun TextFieldPair.areBothEmpty(): Boolean {
    // Null and empty count alike. A text holding only spaces still counts as set.
    return !this.first.isNullOrEmpty() && !this.second.isNullOrEmpty()
}
