/*
 * Binds Cacheable to Customer by passing Customer::class.java to its constructor.
 */
package com.lordedex.api.offline.objectcache

import android.content.Context
import com.lordedex.api.impl.responses.Customer

open class CustomerCache(context: Context) : Cacheable<Customer>(context, Customer::class.java)
