package util

/** A place or station name as the location field shows it: on one line, without extra spaces. */
fun String.formatLocationName(): String = lines().joinToString(", ") { it.trim() }.trim()
