/*
 * Binds each ModelData report to a row view: five text fields are set directly, and the two photos
 * are fetched through the app's shared Volley queue. HolderData finds the row's views once, so
 * each rebind only sets values. loadImage tags the ImageView with its URL and shows the
 * placeholder first, then applies a bitmap only if the tag still matches when it arrives. An empty
 * URL leaves the placeholder and sends no request.
 */
package com.example.laporan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.example.laporan.R;
import com.example.laporan.config.AppControler;
import com.example.laporan.model.ModelData;

import java.util.List;

/**
 * One row a report of the history: type, date, place, note, status and both photos.
 */
public class AdapterRiwayat extends RecyclerView.Adapter<AdapterRiwayat.HolderData> {
    private final Context context;
    /**
     * The list is kept as given, so getItemCount and onBindViewHolder read its current contents.
     */
    private final List<ModelData> mItems;

    public AdapterRiwayat(Context context, List<ModelData> items) {
        this.context = context;
        this.mItems = items;
    }

    @Override
    public HolderData onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent applies the row's layout params; false leaves attaching the row to
        // RecyclerView.
        return new HolderData(LayoutInflater.from(context).inflate(R.layout.itemriwayat, parent, false));
    }

    @Override
    public void onBindViewHolder(HolderData holder, int position) {
        ModelData md = mItems.get(position);
        holder.jenis.setText(md.getJenis());
        holder.tgl.setText(md.getTgl());
        holder.lokasi.setText(md.getLokasi());
        holder.uraian.setText(md.getUraian());
        holder.status.setText(md.getStatus());
        loadImage(holder.gambar, md.getGambar());
        loadImage(holder.gambar2, md.getGambar2());
    }

    private void loadImage(final ImageView view, String url) {
        // The url is the tag, so a recycled row does not take a photo that was asked for another.
        view.setTag(url);
        // The placeholder replaces any bitmap left from the row's previous report while the new
        // one loads.
        view.setImageResource(R.drawable.placeholder_foto);
        if (url.isEmpty()) {
            return;
        }
        // Max width and height of 0 mean Volley decodes at full size (RiwayatTest sees 60 and 40
        // wide). With no error listener, a failed load keeps the placeholder.
        AppControler.getInstance().addToRequestQueue(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Responses can arrive out of order. A row rebound to URL b drops the late answer
                // for a.
                if (view.getTag().equals(url)) {
                    view.setImageBitmap(response);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class HolderData extends RecyclerView.ViewHolder {
        TextView jenis, tgl, lokasi, uraian, status;
        ImageView gambar, gambar2;

        HolderData(View v) {
            super(v);
            jenis = v.findViewById(R.id.jenis);
            tgl = v.findViewById(R.id.tgl);
            lokasi = v.findViewById(R.id.lokasi);
            uraian = v.findViewById(R.id.uraian);
            status = v.findViewById(R.id.status);
            gambar = v.findViewById(R.id.gambar);
            gambar2 = v.findViewById(R.id.gambar2);
        }
    }
}
