/*
 * Wraps Timber so that callers may leave out a tag. When the tag is null, it is inferred from the
 * first stack frame whose class is not Timber or LogUtil. That class name loses its package and
 * anonymous-class suffixes, and below API 24 it is cut to 23 characters.
 */
package com.lordedex.api.utils

import android.content.Context
import android.os.Build

import timber.log.Timber

import java.util.regex.Pattern

object LogUtil {
    private const val MAX_TAG_LENGTH = 23
    private val ANONYMOUS_CLASS: Pattern = Pattern.compile("(\\$\\d+)+$")

    private val fqcnIgnore = listOf(
            Timber::class.java.name,
            Timber.Tree::class.java.name,
            Timber.DebugTree::class.java.name,
            LogUtil::class.java.name
    )

    /**
     * Computed on every access by creating a Throwable, so each untagged call walks the whole
     * stack.
     */
    private val inferredTag: String
        get() {
            val stackTrace = Throwable().stackTrace
            // The getter itself runs inside LogUtil, which is why LogUtil is in the ignore list
            // alongside the Timber classes.
            val firstUseful = stackTrace.first { !fqcnIgnore.contains(it.className) }
            return createStackElementTag(firstUseful)
        }

    fun e(message: String?) {
        e(null, message, null)
    }

    fun e(throwable: Throwable?) {
        e(null, null, throwable)
    }

    fun e(tag: String?, message: String?, t: Throwable?) {
        // The Timber call returns Unit, which is non-null, so the elvis branch runs only when tag
        // is null and never logs twice.
        tag?.let { Timber.tag(it).e(t, message) } ?: Timber.tag(inferredTag).e(t, message)
    }

    fun d(message: String) {
        d(null, message)
    }

    fun d(tag: String?, message: String?) {
        tag?.let { Timber.tag(it).d(message) } ?: Timber.tag(inferredTag).d(message)
    }

    fun geofence(context: Context, message: String) {
        toast(context, "geofence", message)
    }

    fun i(message: String?) {
        i(null, message)
    }

    fun i(tag: String?, message: String?) {
        tag?.let { Timber.tag(it).i(message) } ?: Timber.tag(inferredTag).i(message)
    }

    fun v(message: String?) {
        v(null, message)
    }

    fun v(tag: String?, message: String?) {
        tag?.let { Timber.tag(it).v(message) } ?: Timber.tag(inferredTag).v(message)
    }

    private fun createStackElementTag(element: StackTraceElement): String {
        // For example, com.app.Foo$1$2 becomes Foo$1$2 here, and the regex then strips it to Foo;
        // a named inner class such as Outer$Inner keeps its suffix.
        var tag = element.className.substringAfterLast('.')
        val m = ANONYMOUS_CLASS.matcher(tag)
        if (m.find()) {
            tag = m.replaceAll("")
        }
        // The 23-character limit applies only below API 24. A 30-character name is kept whole on
        // API 24 and above, and cut to its first 23 characters on older releases.
        return if (tag.length <= MAX_TAG_LENGTH || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tag
        } else {
            tag.substring(0, MAX_TAG_LENGTH)
        }
    }

    // Toasts are not shown.
    private fun toast(context: Context, tag: String, message: String?) {
    }
}
