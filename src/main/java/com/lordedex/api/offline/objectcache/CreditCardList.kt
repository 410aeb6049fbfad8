/*
 * An ArrayList of CreditCard that copies the given cards and is empty by default. Each override
 * only delegates to ArrayList, so it behaves as a plain list whose concrete class CreditCardsCache
 * can pass to Cacheable.
 */
package com.lordedex.api.offline.objectcache

import com.lordedex.api.impl.responses.CreditCard

class CreditCardList(cards: List<CreditCard> = emptyList()) : ArrayList<CreditCard>(cards) {

    override val size: Int
        get() = super.size

    override fun contains(element: CreditCard): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: CreditCard): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: CreditCard): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: CreditCard): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): CreditCard {
        return super.removeAt(index)
    }
}
