package com.fenvora.medical.bjzy.patient;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;
import com.fenvora.medical.bjzy.patient.util.BitmapLruCache;
import com.fenvora.medical.bjzy.patient.util.volley.MultiPartStack;

public class MyApplication extends Application {

	private static MyApplication instance;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Logs in with the saved name and password, if any.
		LoginActivity.autoLogin(this);
	}

	/** The app's one request queue, started once; MultiPartStack sends other requests as HurlStack does. */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this, new MultiPartStack());
		}
		return requestQueue;
	}

	/** The app's one image loader, on that queue with one memory cache. */
	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
		}
		return imageLoader;
	}
}
