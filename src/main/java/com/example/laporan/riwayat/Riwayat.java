/*
 * Shows a list of report rows fetched from a web service for the user id kept in shared
 * preferences, filtered by the text in the search field. onCreate builds the toolbar, the search
 * field, and a RecyclerView whose adapter reads the shared mItems list, then calls LoadData once.
 * LoadData sends a Volley GET tagged "riwayat", and its response handler appends parsed rows to
 * mItems before refreshing the adapter. A search action cancels tagged requests, empties the list
 * and loads again. A shimmer placeholder runs until the first response or error hides it.
 */
package com.example.laporan.riwayat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.laporan.R;
import com.example.laporan.adapter.AdapterRiwayat;
import com.example.laporan.config.AppControler;
import com.example.laporan.model.ModelData;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Riwayat extends AppCompatActivity {
    RecyclerView mRecyclerview;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mManager;
    Toolbar toolbar;
    /**
     * The adapter is built over this same list, so rows added or cleared here only show after
     * notifyDataSetChanged is called.
     */
    List<ModelData> mItems;
    String status, zona, q, sidlevel;
    EditText cari, catatan;
    String ambiliduser;

    /**
     * Only idduser is assigned in this class.
     */
    SharedPreferences idduser, idlevel, idzona;

    private ShimmerFrameLayout mShimmerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riwayat);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.getContext().setTheme(R.style.AppThemebaru);


        // Mendapatkan ActionBar dan menampilkan tombol "Up"
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowTitleEnabled(false); // Nonaktifkan teks judul

        cari = findViewById(R.id.cari);

        // The listener is set before mItems and mAdapter exist, which works only because it cannot
        // fire until onCreate has finished.
        cari.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The list is cleared before the new request because onResponse only appends;
                    // without this, results of each search would pile onto the previous ones. A
                    // load still in flight is cancelled, so its rows do not land after the clear.
                    AppControler.getInstance().getRequestQueue().cancelAll("riwayat");
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                    LoadData();
                    return true;
                }
                return false;
            }
        });

        idduser = getSharedPreferences("iduser", Context.MODE_PRIVATE);
        // When the key is missing, the literal "NA" is used and sent as the iduser parameter.
        ambiliduser = idduser.getString("key_iduser", "NA");

        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

        mRecyclerview = findViewById(R.id.recyclerviewTemp);

        mItems = new ArrayList<>();

        mManager = new LinearLayoutManager(Riwayat.this, LinearLayoutManager.VERTICAL, false);
        mRecyclerview.setLayoutManager(mManager);
        mAdapter = new AdapterRiwayat(Riwayat.this, mItems);

        mRecyclerview.setAdapter(mAdapter);

        // Extras are absent when the activity is started without them, and then q and status stay
        // null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            q = extras.getString("q");
            status = extras.getString("pending");
        }

        // Runs only after the list, adapter and user id are set up, since LoadData and its
        // response handler use all three.
        LoadData();
    }


    private void LoadData() {
        System.out.println("aaaaaaaaaaaaaaaa");
        System.out.println("https://laporan-server.example/web_service/riwayat.php?cari=" + cari.getText().toString().trim() + "&iduser=" + ambiliduser);

        // Uri.encode escapes the search text and user id, so a space or an ampersand cannot split
        // the query; for example, "jalan rusak" is sent as "jalan%20rusak".
        JsonArrayRequest jArr = new JsonArrayRequest(Request.Method.GET,
                "https://laporan-server.example/web_service/riwayat.php?cari=" + Uri.encode(cari.getText().toString().trim()) + "&iduser=" + Uri.encode(ambiliduser),
                null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The try sits inside the loop, so a bad element skips only its own row. If the
                // second of three objects lacks "gambar2", two rows are added, because add comes
                // after every getString.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jo = response.getJSONObject(i);

                        ModelData item = new ModelData();

                        item.setIdlaporan(jo.getString("idlaporan"));
                        item.setLokasi(jo.getString("lokasi"));
                        item.setJenis(jo.getString("jenis"));
                        item.setTgl(jo.getString("tgl"));
                        item.setGambar(jo.getString("gambar"));
                        item.setGambar2(jo.getString("gambar2"));
                        item.setUraian(jo.getString("uraian"));
                        item.setStatus(jo.getString("status"));
                        mItems.add(item);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter is refreshed once, after all rows are appended, rather than once per
                // row.
                mAdapter.notifyDataSetChanged();
                mShimmerViewContainer.stopShimmerAnimation();
                // Nothing in this class makes the container visible again, so later searches run
                // without the placeholder.
                mShimmerViewContainer.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is left as it was, and only the placeholder is hidden.
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
            }
        });

        // The tag must match the one passed to cancelAll in the search listener, or a stale load
        // could append rows after the list is cleared.
        AppControler.getInstance().addToRequestQueue(jArr, "riwayat");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the animation starts while the first request
        // is still pending.
        mShimmerViewContainer.startShimmerAnimation();
    }

    @Override
    public void onPause() {
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }
}
