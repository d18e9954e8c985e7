/*
 * Stand-in for afinal's net.tsz.afinal.FinalHttp (the afinal library is not served by any registry
 * here): post an entity and download a URL to a file, over HttpURLConnection on a background
 * thread, with the AjaxCallBack called on the UI thread. It takes URLs as given.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class FinalHttp {
	private static final int TIMEOUT = 30000;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/** A header sent with every request of this FinalHttp. */
	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/** Posts the entity; onSuccess gets the answer's body text. */
	public void post(final String url, final HttpEntity entity, final String contentType,
			final AjaxCallBack<String> callBack) {
		run(callBack, new Job() {
			public void run() throws Exception {
				HttpURLConnection conn = open(url);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				OutputStream out = conn.getOutputStream();
				if (entity != null) {
					entity.writeTo(out);
				}
				out.close();
				InputStream in = connect(conn);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body, -1, 0, null);
				String type = conn.getContentType();
				String charset = "UTF-8";
				if (type != null && type.toLowerCase().contains("charset=")) {
					charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
				}
				final String text = new String(body.toByteArray(), charset);
				post(new Runnable() {
					public void run() {
						callBack.onSuccess(text);
					}
				});
			}
		});
	}

	/**
	 * Downloads url into the file target; with isResume an existing part is continued (Range).
	 * onLoading reports each whole percent when the length is known.
	 */
	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		run(callBack, new Job() {
			public void run() throws Exception {
				final File file = new File(target);
				long done = isResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = open(url);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				InputStream in = connect(conn);
				boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				if (!append) {
					done = 0;
				}
				long length = conn.getContentLengthLong();
				long count = length > 0 ? length + done : -1;
				FileOutputStream out = new FileOutputStream(file, append);
				try {
					copy(in, out, count, done, callBack);
				} finally {
					out.close();
				}
				post(new Runnable() {
					public void run() {
						callBack.onSuccess(file);
					}
				});
			}
		});
	}

	/** The work of one request, on the background thread. */
	private interface Job {
		void run() throws Exception;
	}

	private <T> void run(final AjaxCallBack<T> callBack, final Job job) {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					job.run();
				} catch (final Exception e) {
					final int errorNo = e instanceof HttpError ? ((HttpError) e).code : 0;
					post(new Runnable() {
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/** An answer whose status is not 2xx. */
	private static class HttpError extends IOException {
		final int code;

		HttpError(int code, String message) {
			super(code + " " + message);
			this.code = code;
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		for (Map.Entry<String, String> h : headers.entrySet()) {
			conn.setRequestProperty(h.getKey(), h.getValue());
		}
		return conn;
	}

	private static InputStream connect(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new HttpError(code, conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	/** Copies in to out; with a callback and a known count, reports each whole percent. */
	private static void copy(InputStream in, OutputStream out, final long count, long done,
			final AjaxCallBack<?> callBack) throws IOException {
		byte[] buf = new byte[8192];
		long lastRate = -1;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			done += n;
			if (callBack != null && count > 0 && done * 100 / count != lastRate) {
				lastRate = done * 100 / count;
				final long current = done;
				post(new Runnable() {
					public void run() {
						callBack.onLoading(count, current);
					}
				});
			}
		}
		in.close();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
