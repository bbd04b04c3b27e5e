package com.example.laporan.config;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue that both screens send their requests through.
 */
public class AppControler extends Application {
    private static AppControler mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance gives null until the system has run this onCreate.
        mInstance = this;
    }

    public static synchronized AppControler getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use. The rewriter reads the property on every request, so it
        // can change afterwards.
        if (mRequestQueue == null) {
            // The system property laporan.server (for example http://127.0.0.1:8000) sends the
            // requests for both web service hosts to another server; unset, URLs stay as written.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String server = System.getProperty("laporan.server");
                    return server == null ? originalUrl : originalUrl.replaceFirst("^https://laporan-(api|server)\\.example", server);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A tag lets Volley's cancelAll(tag) drop these requests together.
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
