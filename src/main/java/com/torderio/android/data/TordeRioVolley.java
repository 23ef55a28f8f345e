package com.torderio.android.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue and image loader of the SDK, shared by the home and chat screens.
 * TordeRioWS.initialize calls init, so every screen that talks to the server has them.
 */
public class TordeRioVolley {
	private static Context appContext;
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	/**
	 * Builds the queue once per application; a later call with the same application keeps it.
	 */
	public static void init(Context context) {
		if (requestQueue != null && appContext == context.getApplicationContext())
			return;
		appContext = context.getApplicationContext();
		requestQueue = Volley.newRequestQueue(appContext);
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
}
