/* Stand-in for Google Play services (not on this machine), over Android's own LocationManager. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
