/*
 * Drives BuatLaporan through its launcher entry against LaporanServer and checks what a user sees.
 * setUp points the queue at the server, grants location, clears the geocoder's answer and stores a
 * fresh user id. The tests cover the form's fields, the type spinner, the date dialog, both photo
 * slots, and location under pause, recreate and a disabled GPS. They also cover the send path:
 * refused locally, stored by the server, or refused by it. Helpers tap the photo sheet options and
 * wait on the main looper for answers Volley delivers there.
 */
package com.example.laporan.buatlaporan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.laporan.Harness;
import com.example.laporan.R;

import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.LaporanServer;

/**
 * NATIVE graphics gives bitmaps real pixels, so resizing and JPEG round trips can be measured. The
 * geocoder shadow answers with whatever PhoneGeocoder.answer last set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Harness.PhoneGeocoder.class)
public class BuatLaporanTest {
    /**
     * Holds every report and photo sent, across tests, since Harness starts it only once.
     */
    private LaporanServer server;
    /**
     * A unique id per test separates its reports from those of earlier tests.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        // Called each time because a test may have pointed the queue at a closed port.
        server = Harness.server();
        Harness.grantLocation();
        // The geocoder's answer list is static, so an address left by an earlier test is cleared
        // here.
        Harness.PhoneGeocoder.answer(null);
        user = "pelapor-" + System.nanoTime();
        Harness.storeUser(user);
    }

    @Test
    public void opensWithUpAndEveryFieldAndNAWithoutStoredUser() {
        // Putting null removes the key, so the form falls back to "NA".
        Harness.storeUser(null);
        BuatLaporan form = Harness.launch(BuatLaporan.class).get();
        assertNotNull(((Toolbar) form.findViewById(R.id.toolbar)).getNavigationIcon());
        for (int id : new int[] {R.id.jenis, R.id.tanggal, R.id.catatan, R.id.img_bukti, R.id.img_bukti2, R.id.et_namagambar,
                R.id.et_namagambar2, R.id.location_result, R.id.alamat, R.id.pesan}) {
            // isShown also needs every ancestor visible, not only the view itself.
            assertTrue(form.findViewById(id).isShown());
        }
        assertEquals("NA", form.ambiliduser);
    }

    @Test
    public void typesFromServerFillSpinnerAndChoiceSetsIdjenis() {
        BuatLaporan form = Harness.launch(BuatLaporan.class).get();
        Spinner jenis = typesLoaded(form);
        // The server offers three types; "1" is taken from the first one, selected by default.
        assertEquals(3, jenis.getAdapter().getCount());
        assertEquals("Lampu Jalan Mati", jenis.getAdapter().getItem(1));
        assertEquals("1", form.idjenis);
        // Position 2 maps to id "3". The selection listener runs on the looper, hence the wait.
        jenis.setSelection(2);
        Harness.until(() -> "3".equals(form.idjenis));
    }

    @Test
    public void dateDialogShowsChosenDateAsIso() {
        BuatLaporan form = Harness.launch(BuatLaporan.class).get();
        form.findViewById(R.id.tanggal).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months start at 0, so 0 is January. Month and day come out zero-padded: 2026-01-05.
        dialog.updateDate(2026, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-01-05", ((EditText) form.findViewById(R.id.tanggal)).getText().toString());
    }

    @Test
    public void firstPhotoFromCameraAndGalleryAndBatalCloses() {
        BuatLaporan form = Harness.launch(BuatLaporan.class).get();
        // The supplier reads the field again at each check, seeing the bitmap that result stored.
        photoFromCameraAndGalleryAndBatal(form, R.id.img_bukti, R.id.et_namagambar, () -> form.bitmap);
    }

    @Test
    public void secondPhotoFromCameraAndGalleryAndBatalCloses() {
        BuatLaporan form = Harness.launch(BuatLaporan.class).get();
        photoFromCameraAndGalleryAndBatal(form, R.id.img_bukti2, R.id.et_namagambar2, () -> form.bitmap2);
    }

    /** Robolectric's MediaStore gives every photo as 100 x 100; the form keeps it as 1000 x 1000. */
    private void photoFromCameraAndGalleryAndBatal(BuatLaporan form, int imageId, int nameId, Supplier<Bitmap> kept) {
        ImageView image = form.findViewById(imageId);
        TextView name = form.findViewById(nameId);
        Intent camera = choose(form, imageId, R.id.ll_kamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given a Uri to write its photo to, not asked for a thumbnail.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Delivers the result under the request code the form started the camera with.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera photo is shown at 100 wide while the kept copy is 1000. The two are separate
        // bitmaps.
        assertEquals(100, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(name.getText().toString().matches("DiluarZona\\d+\\.jpg"));
        assertEquals(1000, kept.get().getWidth());

        Bitmap fromCamera = kept.get();
        pickFromGallery(form, imageId, 42);
        // The name comes from the picked media id: 42 gives 42.jpg.
        assertEquals("42.jpg", name.getText().toString());
        assertNotSame(fromCamera, kept.get());
        assertEquals(1000, kept.get().getHeight());
        // From the gallery, the bitmap shown is the very one kept.
        assertSame(kept.get(), ((BitmapDrawable) image.getDrawable()).getBitmap());

        // Batal starts nothing, so choose returns null, and the form finishes.
        assertNull(choose(form, imageId, R.id.ll_batal));
        assertTrue(form.isFinishing());
    }

    /** Taps the photo, then the option of the sheet; gives what that started for a result. */
    private static Intent choose(BuatLaporan form, int imageId, int option) {
        form.findViewById(imageId).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Takes the started intent off the shadow's queue, so each call sees only what this tap
        // started.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private static void pickFromGallery(BuatLaporan form, int imageId, int mediaId) {
        Intent chooser = choose(form, imageId, R.id.ll_galeri);
        // The gallery goes through a chooser that wraps a GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/" + mediaId);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void locationFixShowsAddressNotWhilePausedAndRecreatedFormKeepsIt() {
        Harness.PhoneGeocoder.answer("Jl. Merdeka No. 1");
        ActivityController<BuatLaporan> controller = Harness.launch(BuatLaporan.class);
        Harness.giveFix(controller.get(), -6.2, 106.8);
        // The coordinates appear in Java's double form: -6.2 and 106.8.
        assertEquals("Lat: -6.2, Lng: 106.8", ((TextView) controller.get().findViewById(R.id.location_result)).getText().toString());
        assertEquals("Jl. Merdeka No. 1", ((TextView) controller.get().findViewById(R.id.alamat)).getText().toString());

        controller.pause();
        // While paused, this fix does not change the shown location.
        Harness.giveFix(controller.get(), 1.0, 2.0);
        assertEquals("Lat: -6.2, Lng: 106.8", ((TextView) controller.get().findViewById(R.id.location_result)).getText().toString());
        controller.resume();
        Harness.giveFix(controller.get(), -6.3, 106.9);
        // The recreated form still shows the last fix, -6.3 and 106.9, given before recreate.
        controller.recreate();
        assertEquals("Lat: -6.3, Lng: 106.9", ((TextView) controller.get().findViewById(R.id.location_result)).getText().toString());
    }

    @Test
    public void locationOffAsksForSettingsAndUpdatesStartOnceTurnedOn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off at launch, the form opens the location settings with request code 100.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BuatLaporan form = Harness.launch(BuatLaporan.class).get();
        ShadowActivity.IntentForResult settings = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(100, settings.requestCode);
        // GPS is turned on before the result arrives, so the form finds it enabled and asks for
        // updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(form).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Harness.giveFix(form, -6.2, 106.8);
        assertEquals("Lat: -6.2, Lng: 106.8", ((TextView) form.findViewById(R.id.location_result)).getText().toString());
    }

    @Test
    public void emptyNoteSetsErrorAndSendsNothing() {
        BuatLaporan form = Harness.launch(BuatLaporan.class).get();
        typesLoaded(form);
        form.findViewById(R.id.pesan).performClick();
        // The error on the field and the toast are both checked.
        assertEquals("catatan wajib diisi!!!", ((EditText) form.findViewById(R.id.catatan)).getError().toString());
        assertEquals("Catatan Wajib diisi", ShadowToast.getTextOfLatestToast());
        // No dialog at all, not even a progress dialog, so nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fullSendIsStoredWithEveryFieldAndOkeClosesForm() {
        Harness.PhoneGeocoder.answer("Jl. Sudirman 5");
        BuatLaporan form = Harness.launch(BuatLaporan.class).get();
        // Position 1 is "Lampu Jalan Mati", the label the server then stores as jenis.
        typesLoaded(form).setSelection(1);
        // The fix gives lat and long and, through the geocoder, lokasi "Jl. Sudirman 5".
        Harness.giveFix(form, -6.2, 106.8);
        ((EditText) form.findViewById(R.id.catatan)).setText("Lampu mati sejak kemarin");
        ((EditText) form.findViewById(R.id.tanggal)).setText("2026-12-01");
        pickFromGallery(form, R.id.img_bukti, 7);
        pickFromGallery(form, R.id.img_bukti2, 8);
        form.findViewById(R.id.pesan).performClick();
        Harness.until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertProgressClosed();

        // Reports are appended, so the last one is the send of this test.
        Map<String, String> report = server.reports.get(server.reports.size() - 1);
        assertEquals(user, report.get("iduser"));
        assertEquals("Lampu mati sejak kemarin", report.get("uraian"));
        assertEquals("Jl. Sudirman 5", report.get("lokasi"));
        assertEquals("Lampu Jalan Mati", report.get("jenis"));
        assertEquals("2026-12-01", report.get("tgl"));
        assertEquals("-6.2", report.get("lat"));
        assertEquals("106.8", report.get("long"));
        assertPhoto(report.get("gambar"), "7.jpg");
        assertPhoto(report.get("gambar2"), "8.jpg");

        // Oke on the success dialog closes the form.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void sendWithoutTypeListToastsServerRefusalAndKeepsFormOpen() throws Exception {
        // The type request fails at launch, which shows the toast awaited next.
        Harness.serverDown();
        BuatLaporan form = Harness.launch(BuatLaporan.class).get();
        Harness.until(() -> "Jenis laporan gagal dimuat".equals(ShadowToast.getTextOfLatestToast()));
        // Brought back up so the send itself reaches the server.
        Harness.server();
        ((EditText) form.findViewById(R.id.catatan)).setText("Tanpa jenis");
        form.findViewById(R.id.pesan).performClick();
        // Waits for a new toast to replace the failed-load one.
        Harness.until(() -> !"Jenis laporan gagal dimuat".equals(ShadowToast.getTextOfLatestToast()));
        // With no type chosen, the server refuses, and the form shows its reason.
        assertEquals("Laporan ditolak: user, catatan dan jenis wajib diisi", ShadowToast.getTextOfLatestToast());
        assertProgressClosed();
        assertFalse(form.isFinishing());
    }

    private static Spinner typesLoaded(BuatLaporan form) {
        Spinner jenis = form.findViewById(R.id.jenis);
        // idjenis stays null until the type list has loaded and the first type is selected.
        Harness.until(() -> form.idjenis != null);
        return jenis;
    }

    private static void assertProgressClosed() {
        // getShownDialogs includes dialogs closed since, so each ProgressDialog must have been
        // dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                assertFalse(dialog.isShowing());
            }
        }
    }

    /** The photo sent is the one the form kept, resized to 1000 on its longer side. */
    private void assertPhoto(String url, String name) {
        assertTrue(url, url.endsWith(name));
        // The stored JPEG is looked up by the URL's last segment.
        byte[] jpeg = server.photos.get(url.substring(url.lastIndexOf('/') + 1));
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Robolectric's 100 x 100 photo comes back resized to 1000 x 1000.
        assertEquals(1000, photo.getWidth());
        assertEquals(1000, photo.getHeight());
    }
}
