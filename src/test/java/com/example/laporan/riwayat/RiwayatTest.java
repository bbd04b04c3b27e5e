/*
 * Drives Riwayat against LaporanServer, placing reports directly in the server with simpan rather
 * than through the form. Each test stores a fresh user id, so the list may show only that user's
 * reports. The tests cover the rows with their text and both photos, a search that reloads the
 * list, and a failed load. loaded waits for the shimmer to hide, which follows the first answer or
 * error. photo and text read a row's views back.
 */
package com.example.laporan.riwayat;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.laporan.Harness;
import com.example.laporan.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import webservice.LaporanServer;

/**
 * NATIVE graphics makes the sent JPEGs decode at their real sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RiwayatTest {
    private LaporanServer server;
    private String user;

    @Before
    public void setUp() throws Exception {
        server = Harness.server();
        user = "pelapor-" + System.nanoTime();
        Harness.storeUser(user);
    }

    @Test
    public void listShowsOnlyTheUsersReportsWithPhotosThenHidesShimmer() {
        send(user, "Jalan berlubang di depan pasar", "Jl. Pasar 1", "1", true);
        send(user, "Lampu padam", "Jl. Melati 2", "2", false);
        // The same fields under another user id; this report must not appear.
        send("lain-" + user, "Sampah di sungai", "Jl. Kali", "3", false);
        Riwayat riwayat = Harness.launch(Riwayat.class).get();
        RecyclerView list = loaded(riwayat);
        assertEquals(2, list.getAdapter().getItemCount());
        // Waits until both rows are laid out and the first row's two photos have replaced the
        // placeholder.
        Harness.until(() -> list.getChildCount() == 2 && photo(list.getChildAt(0), R.id.gambar) != null && photo(list.getChildAt(0), R.id.gambar2) != null);
        View row = list.getChildAt(0);
        // Type id "1" comes back from the server with its name, "Jalan Rusak".
        assertEquals("Jalan Rusak", text(row, R.id.jenis));
        assertEquals("2026-12-01", text(row, R.id.tgl));
        assertEquals("Jl. Pasar 1", text(row, R.id.lokasi));
        assertEquals("Jalan berlubang di depan pasar", text(row, R.id.uraian));
        // The server stores a new report as "pending".
        assertEquals("pending", text(row, R.id.status));
        // Widths 60 and 40 match the sent JPEGs, so the photos were not scaled down.
        assertEquals(60, photo(row, R.id.gambar).getWidth());
        assertEquals(40, photo(row, R.id.gambar2).getWidth());
        // Rows follow the order the reports were sent.
        assertEquals("Lampu padam", text(list.getChildAt(1), R.id.uraian));
    }

    @Test
    public void searchActionReloadsWithOnlyMatchingReports() {
        send(user, "Jalan berlubang", "Jl. Pasar 1", "1", false);
        send(user, "Tiang miring", "Jl. Melati 2", "2", false);
        Riwayat riwayat = Harness.launch(Riwayat.class).get();
        RecyclerView list = loaded(riwayat);
        Harness.until(() -> list.getAdapter().getItemCount() == 2);
        EditText cari = riwayat.findViewById(R.id.cari);
        cari.setText("LAMPU");
        cari.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The list is cleared at once on search, before the reload answers.
        assertEquals(0, list.getAdapter().getItemCount());
        Harness.until(() -> list.getChildCount() == 1);
        // Neither the note nor the place of this report contains LAMPU. It is the one sent with
        // type "2".
        assertEquals("Tiang miring", text(list.getChildAt(0), R.id.uraian));
    }

    @Test
    public void failedLoadHidesShimmerAndLeavesListEmpty() throws Exception {
        // Only the app's requests fail. send below still stores straight into the server object.
        Harness.serverDown();
        send(user, "Jalan berlubang", "Jl. Pasar 1", "1", false);
        Riwayat riwayat = Harness.launch(Riwayat.class).get();
        // The shimmer still hides, and the list stays empty.
        assertEquals(0, loaded(riwayat).getAdapter().getItemCount());
    }

    /** Waits for the first answer or error: the shimmer hides then. */
    private static RecyclerView loaded(Riwayat riwayat) {
        View shimmer = riwayat.findViewById(R.id.shimmer_view_container);
        Harness.until(() -> shimmer.getVisibility() == View.GONE);
        return riwayat.findViewById(R.id.recyclerviewTemp);
    }

    /**
     * Keys match the fields the server reads; without photos, no foto or foto2 is sent.
     */
    private void send(String iduser, String catatan, String alamat, String idjenis, boolean photos) {
        Map<String, String> form = new HashMap<>();
        form.put("iduser", iduser);
        form.put("catatan", catatan);
        form.put("alamat", alamat);
        form.put("idjenis", idjenis);
        form.put("tanggal", "2026-12-01");
        if (photos) {
            // The photos are 60 x 30 and 40 x 80, so rows can tell them apart by width.
            form.put("foto", Base64.encodeToString(Harness.jpeg(60, 30), Base64.DEFAULT));
            form.put("foto2", Base64.encodeToString(Harness.jpeg(40, 80), Base64.DEFAULT));
        }
        // The base URL is this server's port, so photo URLs stored with the report load from it.
        server.simpan(form, "http://127.0.0.1:" + server.http.getAddress().getPort());
    }

    /** The photo loaded into that view, or null while it shows the placeholder. */
    private static Bitmap photo(View row, int id) {
        Drawable shown = ((ImageView) row.findViewById(id)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
