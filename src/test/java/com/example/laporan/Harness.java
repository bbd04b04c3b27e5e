package com.example.laporan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import webservice.LaporanServer;

/** What the tests and the start share: the web service stand-in, the launcher, the looper. */
public final class Harness {
    private static LaporanServer server;

    private Harness() {
    }

    /** Starts the web service stand-in once and points the app's queue at it. */
    public static LaporanServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = new LaporanServer(0);
        }
        // Set on every call, so a test can point the app back after serverDown.
        System.setProperty("laporan.server", "http://127.0.0.1:" + server.http.getAddress().getPort());
        return server;
    }

    /** Points the app's queue at a port where nothing listens, so every request fails. */
    public static void serverDown() throws IOException {
        // The socket closes at the end of the block, so the port it held has no listener and
        // requests are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("laporan.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** The user id the app reads from its preferences; null leaves none stored. */
    public static void storeUser(String iduser) {
        // commit writes at once, so the value is there before the activity that reads it is
        // launched.
        RuntimeEnvironment.getApplication().getSharedPreferences("iduser", Context.MODE_PRIVATE).edit().putString("key_iduser", iduser).commit();
    }

    /** The user's grant of the location permission, asked for by the form. */
    public static void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the activity through its MAIN / LAUNCHER entry in the manifest, as the phone does. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Restricted to this app's package, so only its own launcher entries are found.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.equals(type.getName())) {
                // setup runs the activity through create, start, resume and visible.
                return Robolectric.buildActivity(type, intent.setClassName(app, info.activityInfo.name)).setup();
            }
        }
        throw new AssertionError("no launcher entry for " + type.getName());
    }

    /** Runs the main looper, where Volley delivers, until done holds. */
    public static void until(BooleanSupplier done) {
        // Wall-clock time, not the looper's clock: Volley works on its own threads over real
        // sockets.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs what Volley has posted. The sleep gives its threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One fix from the phone's GPS a minute after the last, delivered to whoever asked for updates. */
    public static void giveFix(Activity activity, double latitude, double longitude) {
        // Each fix is a minute later than the one before, even within one test.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idle so listeners on the main looper have run before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo of that size as JPEG bytes, as a camera or the gallery gives it. */
    public static byte[] jpeg(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 80, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The phone's geocoding service: answers every Geocoder with the addresses the test gives. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Static, so it is shared by every test; each test sets it through answer.
         */
        public static final List<Address> addresses = new ArrayList<>();

        /** From now on every Geocoder finds this one address line, or nothing for null. */
        public static void answer(String line) {
            addresses.clear();
            if (line != null) {
                Address address = new Address(Locale.US);
                address.setAddressLine(0, line);
                addresses.add(address);
            }
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // A copy, so callers cannot change the shared list; maxResults is not applied.
            return new ArrayList<>(addresses);
        }
    }
}
