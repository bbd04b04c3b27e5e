/* Stand-in for Google Play services (not on this machine), over Android's own LocationManager. */
package com.google.android.gms.tasks;

import android.app.Activity;

/** A finished task: it calls each listener at once with its result or its failure. */
public class Task<T> {
    private final T result;
    private final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        if (failure == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
