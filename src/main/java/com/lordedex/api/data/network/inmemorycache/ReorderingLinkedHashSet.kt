package com.lordedex.api.data.network.inmemorycache

/**
 * A set in insertion order where adding an element that is already present moves it to the tail,
 * so the head is always the element added longest ago.
 */
internal class ReorderingLinkedHashSet<E> : LinkedHashSet<E>() {
    override fun add(element: E): Boolean {
        val present = remove(element)
        super.add(element)
        return !present
    }
}
