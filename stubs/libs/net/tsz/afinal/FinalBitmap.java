/*
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap (the afinal library is not served by any
 * registry here): shows an image from a URL in an ImageView, fetched on a background thread and
 * kept in a small memory cache. It takes URLs as given.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static final int CACHE_SIZE = 40;
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > CACHE_SIZE;
				}
			});
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/** The URL each view waits for (UI thread only): a reused view shows only its latest URL. */
	private static final Map<ImageView, String> waiting = new WeakHashMap<ImageView, String>();

	private int loadingImage;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/** The drawable shown while an image loads. */
	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/** Shows the image at url in imageView; on failure the loading image stays. */
	public void display(final ImageView imageView, final String url) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			waiting.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		waiting.put(imageView, url);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (url.equals(waiting.get(imageView))) {
							waiting.remove(imageView);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
