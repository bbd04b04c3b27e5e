/* Stand-in for Google Play services (not on this machine), over Android's own LocationManager. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
