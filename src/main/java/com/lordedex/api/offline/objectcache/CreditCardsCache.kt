/*
 * Binds Cacheable to CreditCardList by passing CreditCardList::class.java to its constructor.
 */
package com.lordedex.api.offline.objectcache

import android.content.Context

class CreditCardsCache(context: Context) : Cacheable<CreditCardList>(context, CreditCardList::class.java)
