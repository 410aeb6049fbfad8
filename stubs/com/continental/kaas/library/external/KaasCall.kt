// Stand-in for the result types of the Continental car-key (KAAS) SDK, a vendor SDK that no
// registry serves: an SDK call whose answer is read as an RxJava Single, and a state stream read
// as an Observable.
package com.continental.kaas.library.external

import io.reactivex.Observable
import io.reactivex.Single

class KaasCall<T : Any>(private val block: () -> T) {
    fun reactivex(): Single<T> = Single.fromCallable(block)
}

class KaasStream<T : Any>(private val source: Observable<T>) {
    fun reactivex(): Observable<T> = source
}
