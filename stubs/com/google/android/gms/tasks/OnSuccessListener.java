// Stand-in for Play services' OnSuccessListener, beside Task.kt: a Java interface, so that Kotlin
// callers take its result as a platform type and a Task<Void>'s null result reaches them unchecked.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
