/*
 * Lets a property reference act as a delegate, so "by ::other" forwards reads and writes to the
 * referenced property.
 */
package com.lordedex.api.impl.utils

import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0

operator fun <T> KProperty0<out T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()

operator fun <T> KMutableProperty0<T>.setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
