package com.lordedex.api.impl.utils

import ii.i_2
import ii.l_2
import ii.m_2

operator fun <T> m_2<out T>.getValue(thisRef: Any?, property: l_2<*>): T = get()

operator fun <T> i_2<T>.setValue(thisRef: Any?, property: l_2<*>, value: T) = set(value)
