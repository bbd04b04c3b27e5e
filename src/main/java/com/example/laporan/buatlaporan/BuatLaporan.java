/*
 * Lets a user fill in and send a report with a note, date, report type, current place and two
 * photos. onCreate finds the views, reads the stored user id, builds the fused location setup,
 * restores saved location state, starts location updates and sends a GET for report types that
 * fills the spinner when it answers. Each location fix is reverse-geocoded into the address text,
 * and camera or gallery results come back through onActivityResult into two separate bitmap slots.
 * Tapping the pesan view checks the note and POSTs every field plus both encoded images; a success
 * answer opens a dialog that closes the screen. onPause removes location updates and onResume asks
 * for them again while the request flag is set.
 */
package com.example.laporan.buatlaporan;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.laporan.R;
import com.example.laporan.config.AppControler;
import com.example.laporan.config.Fungsi;
import com.example.laporan.model.ModelData;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class-level OnItemSelectedListener methods at the end are empty; the type spinner gets its
 * own anonymous listener in JenisSpinner, and only pesan is routed to this class's onClick.
 */
public class BuatLaporan extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_SUCCESS = "success";
    /**
     * Fused location may deliver fixes as often as every 10000 ms (10 s) even though the preferred
     * interval below is 50000 ms (50 s).
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 10000L;
    /**
     * Request code for the location settings dialog; it differs from the image codes 1 to 4, so
     * onActivityResult can tell all five results apart.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 50000L;
    TextView alamat;
    /**
     * Latest reverse-geocoded address line, written by getAddress and copied into the alamat view
     * by updateLocationUI.
     */
    String alamatt;
    String ambiliduser;
    TextView belum;
    public Bitmap bitmap;
    public Bitmap bitmap2;
    EditText catatan;
    public ContentValues contentValues;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog datePickerDialog;
    private EditText et_namagambar;
    private EditText et_namagambar2;
    CircleImageView foto;
    Fungsi fu;
    TextView harga;
    private String id;
    SharedPreferences idduser;
    /**
     * Id of the selected report type as text, set from jenislist by the spinner's selection
     * callback.
     */
    String idjenis;
    String idunit;
    public Uri imageUri;
    public Uri imageUri2;
    private CircleImageView img_bukti;
    private CircleImageView img_bukti2;
    /**
     * Filled in response order by Jenis, so index i matches spinner position i built by
     * JenisSpinner.
     */
    private ArrayList<ModelData> jenislist = null;
    private Spinner jenisspinner;
    /**
     * Stays 0.0 until the first fix reaches updateLocationUI, and is sent as text such as "0.0" in
     * that case.
     */
    double lat;
    String lat2;
    double lng;
    String long2;
    RecyclerView.Adapter mAdapter;
    private Location mCurrentLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private String mLastUpdateTime;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    RecyclerView.LayoutManager mManager;
    List<ModelData> mItems;
    RecyclerView mRecyclerview;
    /**
     * A Boolean object that init sets to false before any lifecycle method unboxes it in onPause,
     * onResume or onSaveInstanceState.
     */
    private Boolean mRequestingLocationUpdates;
    private SettingsClient mSettingsClient;
    private ShimmerFrameLayout mShimmerViewContainer;
    public Uri mUri;
    public Uri mUri2;
    String nama;
    private ProgressDialog pd;
    ProgressDialog pd2;
    TextView pesan;
    String plat;
    TextView subtotal;
    int success;
    CardView tbldetail;
    CardView tblpesan;
    EditText tgl2;
    Toolbar toolbar;
    TextView total;
    TextView txtLocationResult;
    private ArrayList<ModelData> unitlist = null;
    private Spinner unitspinner;
    /**
     * Slot one uses codes 1 (gallery) and 2 (camera); slot two uses 3 and 4, which keeps the two
     * image slots from overwriting each other.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private int REQUEST_TAKE_PHOTO = 2;
    private int PICK_IMAGE_REQUEST2 = 3;
    private int REQUEST_TAKE_PHOTO2 = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buatlaporan);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.toolbar.getContext().setTheme(R.style.AppThemebaru);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // "NA" is sent as iduser when no id was stored.
        this.idduser = getSharedPreferences("iduser", MODE_PRIVATE);
        this.ambiliduser = this.idduser.getString("key_iduser", "NA");
        this.fu = new Fungsi(this, this);
        this.pesan = findViewById(R.id.pesan);
        this.alamat = findViewById(R.id.alamat);
        this.catatan = findViewById(R.id.catatan);
        this.et_namagambar = findViewById(R.id.et_namagambar);
        this.et_namagambar2 = findViewById(R.id.et_namagambar2);
        this.tgl2 = findViewById(R.id.tanggal);
        this.img_bukti = findViewById(R.id.img_bukti);
        this.img_bukti2 = findViewById(R.id.img_bukti2);
        this.unitlist = new ArrayList<>();
        this.jenislist = new ArrayList<>();
        this.jenisspinner = findViewById(R.id.jenis);
        this.pesan.setOnClickListener(this);
        this.mItems = new ArrayList<>();
        // Formats the picked date as four-digit year, month and day joined by hyphens; Locale.US
        // keeps the digits ASCII whatever the device locale is.
        this.dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        this.txtLocationResult = findViewById(R.id.location_result);
        // init must run first because restoreValuesFromBundle and startLocationUpdates use the
        // clients and request it builds, and the views above must already be found because
        // updateLocationUI writes into alamat and txtLocationResult.
        init();
        restoreValuesFromBundle(savedInstanceState);
        startLocationUpdates();
        this.tgl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuatLaporan.this.showDateDialog();
            }
        });
        this.img_bukti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuatLaporan.this.showfilechoser();
            }
        });
        this.img_bukti2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuatLaporan.this.showfilechoser2();
            }
        });
        // The types arrive asynchronously, so the spinner stays empty and idjenis stays null until
        // the GET answers.
        Jenis();
    }

    /**
     * Builds the spinner labels from jenislist in list order, so the position passed to
     * onItemSelected indexes straight into jenislist.
     */
    private void JenisSpinner() {
        List<String> listSpinner = new ArrayList<>();
        for (int i = 0; i < this.jenislist.size(); i++) {
            listSpinner.add(this.jenislist.get(i).getNama());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinneritem, listSpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        this.jenisspinner.setAdapter(adapter);
        this.jenisspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Looks up the id by spinner position; this stays in step only because the adapter
                // list and jenislist share one order.
                BuatLaporan.this.idjenis = String.valueOf(BuatLaporan.this.jenislist.get(position).getIdjenis());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Each array element must carry "jenis" and "id"; an element that lacks either is logged and
     * skipped while the rest are still added.
     */
    private void Jenis() {
        JsonArrayRequest jArr = new JsonArrayRequest(Request.Method.GET, "https://laporan-api.example/web_service/jenis.php", null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        ModelData item = new ModelData();
                        item.setNama(object.getString("jenis"));
                        item.setIdjenis(object.getString("id"));
                        BuatLaporan.this.jenislist.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when every element failed or the array was empty, giving an empty
                // spinner.
                BuatLaporan.this.JenisSpinner();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BuatLaporan.this, "Jenis laporan gagal dimuat", Toast.LENGTH_LONG).show();
            }
        });
        // Volley's DefaultRetryPolicy grows the timeout by timeout times multiplier on each retry,
        // so the first attempt waits 10000 ms and the single retry waits 20000 ms.
        jArr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppControler.getInstance().addToRequestQueue(jArr);
    }

    /**
     * Bottom sheet for the first image slot: camera answers with code 2, gallery with code 1, and
     * the cancel choice closes the whole screen, dropping anything typed.
     */
    private void showfilechoser() {
        final BottomSheetDialog bsd = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bsbfilechooser, null);
        sheetView.findViewById(R.id.ll_kamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bsd.dismiss();
                BuatLaporan.this.contentValues = new ContentValues();
                // The millisecond count in the title keeps each inserted row's title distinct
                // between captures.
                BuatLaporan.this.contentValues.put(MediaStore.Images.Media.TITLE, "File" + System.currentTimeMillis());
                BuatLaporan.this.contentValues.put(MediaStore.Images.Media.DESCRIPTION, "Foto_before_");
                // This inserts an empty MediaStore row. The camera writes the full-size photo to
                // this Uri through the EXTRA_OUTPUT extra, which is read back in onActivityResult.
                BuatLaporan.this.imageUri = BuatLaporan.this.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, BuatLaporan.this.contentValues);
                Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camIntent.putExtra(MediaStore.EXTRA_OUTPUT, BuatLaporan.this.imageUri);
                BuatLaporan.this.startActivityForResult(camIntent, BuatLaporan.this.REQUEST_TAKE_PHOTO);
            }
        });
        sheetView.findViewById(R.id.ll_galeri).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bsd.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                BuatLaporan.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), BuatLaporan.this.PICK_IMAGE_REQUEST);
            }
        });
        sheetView.findViewById(R.id.ll_batal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bsd.dismiss();
                BuatLaporan.this.finish();
            }
        });
        bsd.setContentView(sheetView);
        bsd.show();
    }

    /**
     * Same flow as showfilechoser but for the second slot: it writes imageUri2 and uses codes 3
     * and 4 so the first slot's bitmap and name are left alone.
     */
    private void showfilechoser2() {
        final BottomSheetDialog bsd = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bsbfilechooser, null);
        sheetView.findViewById(R.id.ll_kamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bsd.dismiss();
                // contentValues is shared with the first slot, but each camera tap builds a fresh
                // instance before inserting, so the earlier row is not affected.
                BuatLaporan.this.contentValues = new ContentValues();
                BuatLaporan.this.contentValues.put(MediaStore.Images.Media.TITLE, "File" + System.currentTimeMillis());
                BuatLaporan.this.contentValues.put(MediaStore.Images.Media.DESCRIPTION, "Foto_after_");
                BuatLaporan.this.imageUri2 = BuatLaporan.this.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, BuatLaporan.this.contentValues);
                Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camIntent.putExtra(MediaStore.EXTRA_OUTPUT, BuatLaporan.this.imageUri2);
                BuatLaporan.this.startActivityForResult(camIntent, BuatLaporan.this.REQUEST_TAKE_PHOTO2);
            }
        });
        sheetView.findViewById(R.id.ll_galeri).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bsd.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                BuatLaporan.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), BuatLaporan.this.PICK_IMAGE_REQUEST2);
            }
        });
        sheetView.findViewById(R.id.ll_batal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bsd.dismiss();
                BuatLaporan.this.finish();
            }
        });
        bsd.setContentView(sheetView);
        bsd.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves the previous bitmap and file name in place.
        if (requestCode == this.REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            try {
                // Reads back the full-size photo the camera wrote into the row made in
                // showfilechoser.
                this.bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), this.imageUri);
                // mUri only supplies a name; nothing is written to that path here, and the name is
                // "DiluarZona", the current millisecond count and ".jpg".
                this.mUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DiluarZona" + System.currentTimeMillis() + ".jpg"));
                String path = this.mUri.getPath();
                // Taking the text after the last slash turns the path into a bare file name for
                // et_namagambar.
                String namafile = path.substring(path.lastIndexOf("/") + 1, path.length());
                // The preview gets the full bitmap; the field is then replaced by
                // fu.getResizedBitmap's result with 1000, and that value is what SimpanTransaksi
                // encodes.
                this.img_bukti.setImageBitmap(this.bitmap);
                this.et_namagambar.setText(namafile);
                this.bitmap = this.fu.getResizedBitmap(this.bitmap, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == this.PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            // data is read without a null check; this branch runs only on RESULT_OK from the
            // gallery chooser.
            Uri filePath = data.getData();
            try {
                this.bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
            } catch (IOException e) {
                // name and preview are still set below
            } finally {
                // The name comes from the Uri text: File.getName keeps what follows the last
                // slash, percent signs are dropped and ".jpg" added, so a last segment
                // "image%3A42" becomes "image3A42.jpg". The finally block runs even when getBitmap
                // threw, leaving the earlier bitmap, or null, to be passed on.
                this.et_namagambar.setText(new File(String.valueOf(filePath)).getName().replace("%", "") + ".jpg");
                this.bitmap = this.fu.getResizedBitmap(this.bitmap, 1000);
                // Unlike the camera branch, the preview here shows the bitmap after
                // fu.getResizedBitmap.
                this.img_bukti.setImageBitmap(this.bitmap);
            }
        }
        // The second slot repeats slot one's handling with bitmap2, imageUri2, mUri2 and
        // et_namagambar2.
        if (requestCode == this.REQUEST_TAKE_PHOTO2 && resultCode == RESULT_OK) {
            try {
                this.bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), this.imageUri2);
                this.mUri2 = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DiluarZona" + System.currentTimeMillis() + ".jpg"));
                String path2 = this.mUri2.getPath();
                String namafile2 = path2.substring(path2.lastIndexOf("/") + 1, path2.length());
                this.img_bukti2.setImageBitmap(this.bitmap2);
                this.et_namagambar2.setText(namafile2);
                this.bitmap2 = this.fu.getResizedBitmap(this.bitmap2, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == this.PICK_IMAGE_REQUEST2 && resultCode == RESULT_OK) {
            Uri filePath2 = data.getData();
            try {
                this.bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath2);
            } catch (IOException e) {
                // name and preview are still set below
            } finally {
                // Same name rule as slot one: last Uri segment, percent signs removed, ".jpg"
                // appended.
                this.et_namagambar2.setText(new File(String.valueOf(filePath2)).getName().replace("%", "") + ".jpg");
                this.bitmap2 = this.fu.getResizedBitmap(this.bitmap2, 1000);
                this.img_bukti2.setImageBitmap(this.bitmap2);
            }
        }
        // The user turned location on from the settings dialog, so updates can start now.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
            startLocationUpdates();
        }
    }

    /**
     * Opens on today's date. Calendar months and DatePicker's monthOfYear are both zero-based, so
     * the value goes straight into Calendar.set and the formatter prints it one higher.
     */
    private void showDateDialog() {
        Calendar newCalendar = Calendar.getInstance();
        this.datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // newDate keeps the current time of day, but only the date fields are printed by
                // dateFormatter.
                newDate.set(year, monthOfYear, dayOfMonth);
                BuatLaporan.this.tgl2.setText(BuatLaporan.this.dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        this.datePickerDialog.show();
    }

    /**
     * Builds every location object once; startLocationUpdates, onResume and onPause all depend on
     * these fields being set.
     */
    private void init() {
        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        this.mSettingsClient = LocationServices.getSettingsClient(this);
        this.mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation is the newest fix in the delivered batch; the time string only
                // feeds onSaveInstanceState.
                BuatLaporan.this.mCurrentLocation = locationResult.getLastLocation();
                BuatLaporan.this.mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                BuatLaporan.this.updateLocationUI();
            }
        };
        // Stays false until the settings check passes, so onPause has nothing to remove before
        // updates were ever requested.
        this.mRequestingLocationUpdates = false;
        this.mLocationRequest = new LocationRequest();
        this.mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        this.mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // High accuracy makes the settings check below ask for the location modes that this
        // priority needs.
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(this.mLocationRequest);
        // Wrapping mLocationRequest means checkLocationSettings tests the device against these
        // exact interval and priority needs.
        this.mLocationSettingsRequest = builder.build();
    }

    /**
     * Each key is read only when present, so the init defaults survive a bundle saved without it;
     * the keys must match those in onSaveInstanceState.
     */
    private void restoreValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("is_requesting_updates")) {
                this.mRequestingLocationUpdates = savedInstanceState.getBoolean("is_requesting_updates");
            }
            if (savedInstanceState.containsKey("last_known_location")) {
                this.mCurrentLocation = savedInstanceState.getParcelable("last_known_location");
            }
            if (savedInstanceState.containsKey("last_updated_on")) {
                this.mLastUpdateTime = savedInstanceState.getString("last_updated_on");
            }
        }
        // Called even with no bundle; with no location yet it does nothing.
        updateLocationUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag and last fix so a recreated screen can show the old address at once and
        // onResume can ask for updates again.
        outState.putBoolean("is_requesting_updates", this.mRequestingLocationUpdates);
        outState.putParcelable("last_known_location", this.mCurrentLocation);
        outState.putString("last_updated_on", this.mLastUpdateTime);
    }

    /**
     * getAddress fills alamatt synchronously before setText reads it; if the geocoder finds
     * nothing, the previous address, or null, which a TextView shows as empty, is displayed.
     */
    private void updateLocationUI() {
        if (this.mCurrentLocation != null) {
            this.lat = this.mCurrentLocation.getLatitude();
            this.lng = this.mCurrentLocation.getLongitude();
            getAddress(this.lat, this.lng);
            this.alamat.setText(this.alamatt);
            this.txtLocationResult.setText("Lat: " + this.mCurrentLocation.getLatitude() + ", Lng: " + this.mCurrentLocation.getLongitude());
            // Restarts from fully transparent on every fix, so each update fades in over 3000 ms.
            this.txtLocationResult.setAlpha(0.0f);
            this.txtLocationResult.animate().alpha(1.0f).setDuration(3000L);
        }
    }

    /**
     * Listeners registered with the activity are removed when it stops. On success, updates are
     * delivered on the calling thread's looper, the main looper when called from onCreate or
     * onActivityResult.
     */
    private void startLocationUpdates() {
        this.mSettingsClient.checkLocationSettings(this.mLocationSettingsRequest).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                BuatLaporan.this.mFusedLocationClient.requestLocationUpdates(BuatLaporan.this.mLocationRequest, BuatLaporan.this.mLocationCallback, Looper.myLooper());
                // From here on onPause removes updates and onResume asks for them again.
                BuatLaporan.this.mRequestingLocationUpdates = true;
                BuatLaporan.this.updateLocationUI();
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // This assumes every failure is an ApiException. RESOLUTION_REQUIRED shows the
                // system dialog for enabling location. Other codes only refresh the UI from the
                // last known location.
                switch (((ApiException) e).getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(BuatLaporan.this, REQUEST_CHECK_SETTINGS);
                            break;
                        } catch (IntentSender.SendIntentException sie) {
                            break;
                        }
                }
                // Runs for every failure status, showing whatever location was restored or last
                // received.
                BuatLaporan.this.updateLocationUI();
            }
        });
    }

    /**
     * Removes the callback without touching mRequestingLocationUpdates, so onResume asks for
     * updates again after a pause.
     */
    public void stopLocationUpdates() {
        this.mFusedLocationClient.removeLocationUpdates(this.mLocationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates removed in onPause are asked for again here.
        if (this.mRequestingLocationUpdates) {
            this.mFusedLocationClient.requestLocationUpdates(this.mLocationRequest, this.mLocationCallback, Looper.myLooper());
        }
        updateLocationUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set once updates were requested, or restored as set before a recreate.
        if (this.mRequestingLocationUpdates) {
            stopLocationUpdates();
        }
    }

    /**
     * Only the note is required here; date, address, type and images may still be empty when
     * SimpanTransaksi runs.
     */
    @Override
    public void onClick(View v) {
        if (this.catatan.getText().toString().length() == 0) {
            this.catatan.setError("catatan wajib diisi!!!");
            Toast.makeText(getApplicationContext(), "Catatan Wajib diisi", Toast.LENGTH_LONG).show();
            return;
        }
        SimpanTransaksi();
    }

    /**
     * Shows a progress dialog that can't be cancelled and POSTs the form; the server must answer
     * with JSON holding "success", and "message" when success is not 1.
     */
    private void SimpanTransaksi() {
        final ProgressDialog loading = ProgressDialog.show(this, "Simpan Laporan...", " Mohon Tunggu...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://laporan-api.example/web_service/simpanlaporan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing "success" key or a non-JSON body throws JSONException, which is
                    // only logged, and the dialog is still dismissed below.
                    BuatLaporan.this.success = obj.getInt("success");
                    if (BuatLaporan.this.success == 1) {
                        BuatLaporan.this.berhasil();
                    } else {
                        Toast.makeText(BuatLaporan.this, obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits after the try/catch so the dialog closes on both parsed and unparsable
                // answers.
                loading.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(BuatLaporan.this, "Laporan gagal dikirim", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("iduser", BuatLaporan.this.ambiliduser.trim());
                params.put("catatan", BuatLaporan.this.catatan.getText().toString().trim());
                params.put("alamat", BuatLaporan.this.alamat.getText().toString().trim());
                // idjenis is filled only by the spinner's selection callback after the type list
                // loads. Without it an empty idjenis is sent, and the server's answer shows.
                params.put("idjenis", BuatLaporan.this.idjenis == null ? "" : BuatLaporan.this.idjenis.trim());
                // Coordinates are sent as Java's default double text, for example 0.0 before any
                // fix.
                params.put("lat", BuatLaporan.this.lat + "");
                params.put("long", BuatLaporan.this.lng + "");
                params.put("tanggal", BuatLaporan.this.tgl2.getText().toString().trim());
                params.put("nama_foto", BuatLaporan.this.et_namagambar.getText().toString());
                // Both images go through fu.getStringImage at send time, using whatever bitmaps
                // the slots hold then, including a slot never filled.
                params.put("foto", BuatLaporan.this.fu.getStringImage(BuatLaporan.this.bitmap));
                params.put("nama_foto2", BuatLaporan.this.et_namagambar2.getText().toString());
                params.put("foto2", BuatLaporan.this.fu.getStringImage(BuatLaporan.this.bitmap2));
                return params;
            }
        };
        // 60000 ms for the first attempt; with one retry and multiplier 1.0, Volley gives the
        // retry 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The "json" tag is passed with the request to AppControler's addToRequestQueue.
        AppControler.getInstance().addToRequestQueue(stringRequest, "json");
    }

    /**
     * Blocking Geocoder lookup on the calling thread, here the main thread through
     * updateLocationUI; only the first address's first line is kept.
     */
    void getAddress(double lat, double lng) {
        Geocoder geocoder = new Geocoder(this);
        try {
            List<Address> addressList = geocoder.getFromLocation(lat, lng, 1);
            if (addressList != null && !addressList.isEmpty()) {
                // Concatenating with "" turns a null address line into the text "null" instead of
                // leaving alamatt null.
                this.alamatt = "" + addressList.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an address from a message: what equal to 1 takes the bundle's "address" string, and
     * any other value stores null in alamatt.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress = message.what != 1 ? null : message.getData().getString("address");
            BuatLaporan.this.alamatt = locationAddress;
            System.out.println("aaaa" + locationAddress);
        }
    }

    /**
     * POSTs the current coordinates, user id and shown address; the parsed success value is stored
     * in the shared success field and network errors are ignored.
     */
    private void SimpanLokasi() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://laporan-api.example/web_service/simpanlokasi.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    BuatLaporan.this.success = obj.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("lat", BuatLaporan.this.lat + "");
                params.put("long", BuatLaporan.this.lng + "");
                params.put("iduser", BuatLaporan.this.ambiliduser.trim());
                // Sends the address text shown on screen, which can lag behind alamatt until the
                // next updateLocationUI.
                params.put("alamat", BuatLaporan.this.alamat.getText().toString().trim());
                System.out.println("posssss" + BuatLaporan.this.alamatt);
                return params;
            }
        };
        AppControler.getInstance().addToRequestQueue(strReq, "json");
    }

    /**
     * Reached only from SimpanTransaksi when the server answers with success equal to 1.
     */
    public void berhasil() {
        // Confirming closes the report screen.
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Informasi").setCancelText("Cancel").setContentText("Laporan anda berhasil dikirim !!!").setConfirmText("Oke").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                BuatLaporan.this.finish();
            }
        }).show();
    }

    /**
     * Empty because the type spinner uses the anonymous listener set in JenisSpinner, not this
     * one.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
