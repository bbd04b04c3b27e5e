/*
 * Runs both screens end to end through their launcher entries. It points the queue at
 * LaporanServer, stores a user, grants location and fixes the geocoder's answer, all before
 * launching, because the form reads them at start. On the form it gives a GPS fix, waits for the
 * types to load, fills the date and note, saves a picture, sends, and prints the result dialog's
 * text. It then opens Riwayat and saves a second picture once its list has loaded. save renders
 * the window's decor view into a bitmap and writes it as a PNG.
 */
package com.example.laporan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.laporan.buatlaporan.BuatLaporan;
import com.example.laporan.riwayat.Riwayat;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: opens both screens through their launcher entries, as a user of the phone would use
 * them, against the web service stand-in, and saves a PNG of each under target/.
 * Run: mvn -B test -Dtest=Start (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = Harness.PhoneGeocoder.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The rewriter reads laporan.server on every request, so this must run before the first
        // request goes out.
        Harness.server();
        Harness.storeUser("warga1");
        Harness.grantLocation();
        Harness.PhoneGeocoder.answer("Jl. Merdeka No. 1, Jakarta");

        BuatLaporan form = Harness.launch(BuatLaporan.class).get();
        // Fix -6.1754, 106.8272 is geocoded to the address set above.
        Harness.giveFix(form, -6.1754, 106.8272);
        Spinner jenis = form.findViewById(R.id.jenis);
        // The spinner has no adapter until the types arrive from the server.
        Harness.until(() -> jenis.getAdapter() != null);
        ((EditText) form.findViewById(R.id.tanggal)).setText("2026-12-12");
        ((EditText) form.findViewById(R.id.catatan)).setText("Jalan berlubang di depan sekolah");
        // Idles the looper so the text changes are laid out before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle();
        save(form, "buatlaporan");
        form.findViewById(R.id.pesan).performClick();
        // The SweetAlertDialog appears only after the server has answered the send.
        Harness.until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        System.out.println("Start: report sent, the form shows: " + ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        Riwayat riwayat = Harness.launch(Riwayat.class).get();
        View shimmer = riwayat.findViewById(R.id.shimmer_view_container);
        // The shimmer hides after the first answer or error, so the list is in place.
        Harness.until(() -> shimmer.getVisibility() == View.GONE);
        save(riwayat, "riwayat");
    }

    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out window, fixed by the w411dp-h891dp qualifiers.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; the target folder must already exist or
        // FileOutputStream throws.
        File png = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: " + activity.getClass().getSimpleName() + " saved to " + png);
    }
}
