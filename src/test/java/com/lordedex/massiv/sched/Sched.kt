package com.lordedex.massiv.sched

import android.os.Looper
import androidx.fragment.app.Fragment
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waiting in the station screens' tests: the main looper's clock moves on, so delayed work (debounced searches, delayed sheet moves) runs. */
object Sched {

    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        assertTrue("waited for $what", condition())
    }

    /** The child of [host] under [tag], once its view is made. */
    fun child(host: Fragment, tag: String): Fragment {
        await(tag) { host.childFragmentManager.findFragmentByTag(tag)?.view != null }
        return host.childFragmentManager.findFragmentByTag(tag)!!
    }
}
