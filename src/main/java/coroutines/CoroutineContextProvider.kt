package coroutines

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** The contexts that background work runs in; io for blocking calls. */
open class CoroutineContextProvider {
    open val io: CoroutineContext = Dispatchers.IO
}
