/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (the afinal library is not served by any
 * registry here): the callback of FinalHttp's requests, called on the UI thread.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	/** The request starts. */
	public void onStart() {
	}

	/** Progress: current of count bytes (count is known, greater than 0). */
	public void onLoading(long count, long current) {
	}

	/** The answer: the body text for post, the file for download. */
	public void onSuccess(T t) {
	}

	/** Connection failure or an HTTP error (errorNo is the HTTP status, or 0). */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
