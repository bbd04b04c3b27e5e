/* Stand-in for Google Play services (not on this machine), over Android's own LocationManager. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.location.LocationSettingsStatusCodes;

/** Status RESOLUTION_REQUIRED: the resolution is the screen given, started for a result. */
public class ResolvableApiException extends ApiException {
    private final Intent resolution;

    public ResolvableApiException(Intent resolution, String message) {
        super(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, message);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }
}
